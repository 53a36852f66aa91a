/*
 * Reads the "message" key; stays an empty string when it is absent.
 */
package com.talnotec.app.data.models.response.homefeed

class ReportPostResponse(var message: String = "")
