package com.talnotec.app.data.models.response.homefeed

/** Id of a newly created item (a comment). */
class IdResponse(var id: String = "")
