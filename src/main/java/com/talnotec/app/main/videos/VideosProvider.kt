package com.talnotec.app.main.videos

import com.talnotec.app.network.OnRxPresenterListener

/** The videos controller: pages of videos, one video, delete and modify. */
interface VideosProvider : OnRxPresenterListener {
    fun getVideos(lastId: String, dir: String)
    fun getVideo(assetId: String)
    fun deleteVideo(videoId: String, position: Int)
    fun modVideo(videoId: String, publicVideo: String, rate: String, position: Int)
}
