/*
 * Gson reads the "message" key here, not "msg"; null when absent.
 */
package com.talnotec.app.data.models.response.homefeed

class DeletePostResponse(var message: String? = null)
