package com.talnotec.app.data.models.response.live

/** live/getVideos: one page of archived live videos. */
class LiveVideoResponse(val data: List<LiveVideo> = emptyList())

/** live/getVideo */
class LiveVideoItemResponse(val data: LiveVideo? = null)

/** An archived live video: url is its recording, thumbnailUrl its picture, ts its date (seconds). */
class LiveVideo(val id: String = "", val title: String? = null, val url: String? = null,
                val thumbnailUrl: String? = null, val ts: Long = 0L)
