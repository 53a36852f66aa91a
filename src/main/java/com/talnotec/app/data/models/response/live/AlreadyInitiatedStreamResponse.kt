package com.talnotec.app.data.models.response.live

/** live/getInitStream: the stream that is already initiated (null data when there is none). */
class AlreadyInitiatedStreamResponse(val data: InitiatedStream? = null)

/** id is the stream id for setViewer/unsetViewer, url the HLS address to play, startTs its start (seconds). */
class InitiatedStream(val id: String = "", val url: String? = null, val startTs: Long = 0L)
