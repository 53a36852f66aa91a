/*
 * Holds one geofence notification's message text, URI and trigger value.
 */
package com.talnotec.app.data.models.authentication

data class GeoFenceNtfMessage(
        val msg: String,
        val uri: String,
        val trigger: String)
