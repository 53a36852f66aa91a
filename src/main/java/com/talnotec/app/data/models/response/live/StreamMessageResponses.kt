package com.talnotec.app.data.models.response.live

import com.google.gson.annotations.SerializedName

/** live/setViewer */
class SetViewerSuccessResponse(val msg: String? = null)

/** live/unsetViewer */
class UnsetViewerSuccessResponse(val msg: String? = null)

/** live/initStream */
class InitiateStreamResponse(val msg: String? = null, val data: InitiatedStream? = null)

/** live/abortStream, live/endStream */
class FinishStreamResponse(val msg: String? = null)

/** live/modVideo, live/deleteVideo */
class DeleteLiveVideoResponse(val msg: String? = null)

/** live/setComment */
class LiveCommentResponse(@SerializedName("success") val isSuccess: Boolean = false, val msg: String? = null)
