/*
 * Runs video list, single video, delete and change requests against the API on the io scheduler.
 * Results arrive on the main thread at a subscriber object built from the request's arguments and
 * this provider. All subscriptions share one CompositeSubscription that unSubscribe clears. Only
 * list requests are tracked on their own, so each new getVideos cancels the previous list request,
 * while the other kinds of request may overlap.
 */
package com.talnotec.app.main.videos

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.network.ApiService
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class VideosProviderImpl(internal val mVideosPresenter: VideosPresenter) : VideosProvider {

    private val mApiService: ApiService = TalnoTecApp.apiServiceInstance
    private val mCompositeSubscription = CompositeSubscription()
    /**
     * Last list request started; null until the first getVideos call.
     */
    private var retrieveVideosSubscription: Subscription? = null

    override fun getVideos(lastId: String, dir: String) {
        // CompositeSubscription.remove also unsubscribes, so an older page request cannot deliver
        // after a newer one starts.
        if (retrieveVideosSubscription != null) {
            mCompositeSubscription.remove(retrieveVideosSubscription!!)
        }

        retrieveVideosSubscription = mApiService.getVideosFromVideoController(lastId, dir)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(GetVideosSubscriber(lastId, dir, this))

        mCompositeSubscription.add(retrieveVideosSubscription)
    }

    override fun getVideo(assetId: String) {
        val subscription = mApiService.getVideo(assetId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(GetVideoSubscriber(assetId, this))

        mCompositeSubscription.add(subscription)
    }

    override fun deleteVideo(videoId: String, position: Int) {
        val subscription = mApiService.deleteVideoFromVideoController(videoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DeleteVideoSubscriber(videoId, this, position))

        mCompositeSubscription.add(subscription)
    }

    override fun modVideo(videoId: String, publicVideo: String, rate: String, position: Int) {
        val subscription = mApiService.modVideoFromVideoController(videoId, publicVideo, rate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ModVideoSubscriber(videoId, publicVideo, this, position))

        mCompositeSubscription.add(subscription)
    }

    /**
     * Cancels every pending request, the tracked list request included; the container stays usable
     * afterwards.
     */
    override fun unSubscribe() {
        mCompositeSubscription.clear()
    }

    companion object {
        internal val TAG = VideosProviderImpl::class.java.simpleName
    }
}
