/*
 * Rx subscribers that turn videos API responses into calls on the provider's presenter. Each
 * subclass keeps the request arguments it needs and passes them back with the result, so the
 * presenter knows which page, video or position an answer belongs to. All of them share one error
 * path.
 */
package com.talnotec.app.main.videos

import com.talnotec.app.data.models.response.videos.DeleteVideoResponse
import com.talnotec.app.data.models.response.videos.ModifyVideoResponse
import com.talnotec.app.data.models.response.videos.VideoResponse
import com.talnotec.app.data.models.response.videos.VideosResponse
import com.talnotec.app.logs.TalnoTecLogger
import rx.Subscriber

/** Base of the videos subscribers: a failure goes to the presenter as an error message. */
abstract class VideosSubscriber<T>(protected val provider: VideosProviderImpl) : Subscriber<T>() {
    override fun onCompleted() {}

    /**
     * Logs the message and reports it, possibly null, as a videos error; the presenter cannot tell
     * which request failed.
     */
    override fun onError(e: Throwable) {
        TalnoTecLogger.d(VideosProviderImpl.TAG, e.message)
        provider.mVideosPresenter.onVideosError(e.message)
    }
}

class GetVideosSubscriber(private val lastId: String, private val dir: String, provider: VideosProviderImpl) :
    VideosSubscriber<VideosResponse>(provider) {
    override fun onNext(response: VideosResponse) =
        provider.mVideosPresenter.onVideosReceived(lastId, dir, response.data)
}

class GetVideoSubscriber(private val assetId: String, provider: VideosProviderImpl) :
    VideosSubscriber<VideoResponse>(provider) {
    /**
     * The response data is passed on as is, so the presenter may receive null.
     */
    override fun onNext(response: VideoResponse) = provider.mVideosPresenter.onVideoReceived(response.data)
}

class DeleteVideoSubscriber(private val videoId: String, provider: VideosProviderImpl, private val position: Int) :
    VideosSubscriber<DeleteVideoResponse>(provider) {
    override fun onNext(response: DeleteVideoResponse) = provider.mVideosPresenter.onVideoDeleted(videoId, position)
}

class ModVideoSubscriber(
    private val videoId: String, private val publicVideo: String, provider: VideosProviderImpl, private val position: Int
) : VideosSubscriber<ModifyVideoResponse>(provider) {
    override fun onNext(response: ModifyVideoResponse) =
        provider.mVideosPresenter.onVideoModified(videoId, publicVideo, position)
}
