package com.talnotec.app.data.models.response.videos

import com.talnotec.app.data.models.response.homefeed.Video

/** videos/getVideos: one page of videos. */
class VideosResponse(val data: List<Video> = emptyList())

/** videos/getVideo */
class VideoResponse(val data: Video? = null)

/** videos/setVideo */
class SetVideoResponse(val msg: String? = null)

/** videos/modVideo */
class ModifyVideoResponse(val msg: String? = null)

/** videos/deleteVideo */
class DeleteVideoResponse(val msg: String? = null)
