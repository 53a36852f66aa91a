package com.talnotec.app.main.videos

import com.talnotec.app.data.models.response.homefeed.Video

/** Told the outcome of the videos requests of VideosProvider. */
interface VideosPresenter {
    fun onVideosReceived(lastId: String, dir: String, videos: List<Video>)
    fun onVideoReceived(video: Video?)
    fun onVideoDeleted(videoId: String, position: Int)
    fun onVideoModified(videoId: String, publicVideo: String, position: Int)
    fun onVideosError(message: String?)
}
