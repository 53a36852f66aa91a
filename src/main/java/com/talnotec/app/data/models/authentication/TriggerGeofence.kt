/*
 * Names the two geofence transitions, each keeping its raw string value.
 */
package com.talnotec.app.data.models.authentication

enum class TriggerGeofence(val rawValue: String) {
    ENTER("ENTER"), EXIT("EXIT")
}
