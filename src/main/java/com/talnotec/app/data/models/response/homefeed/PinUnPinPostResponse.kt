/*
 * Holds the reply's "message" key, or null when the reply has none.
 */
package com.talnotec.app.data.models.response.homefeed

class PinUnPinPostResponse(var message: String? = null)
