/*
 * Runs the network calls behind a single-post screen, which are loading one post and liking or
 * unliking it, and hands every outcome to the ViewPostPresenter given at construction. Each call
 * gets its endpoint path from getPath(), starts the ApiService request on the io scheduler,
 * delivers results on the Android main thread and adds the subscription to one shared
 * CompositeSubscription. Finished subscriptions are never removed, so they collect in the
 * composite until unSubscribe() clears them. Clearing also stops any request still pending, so no
 * later callback reaches the presenter.
 */
package com.talnotec.app.main.homefeed.viewPost

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.authentication.MessageResponse
import com.talnotec.app.data.models.response.homefeed.PostItemResponse
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.main.navigation.NavigationDrawerFragment
import com.talnotec.app.network.ApiService
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.utility.Utils
import java.util.UUID
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * isFan chooses between the fan walls and the plain wall for every request. It is fixed for the
 * object's life, while the premium choice is read again on each call.
 */
class ViewPostProviderImpl(private val mViewPostPresenter: ViewPostPresenter,
                           private val isFan: Boolean) : ViewPostProvider{

    private val mCompositeSubscription = CompositeSubscription()
    private val mApiService: ApiService = TalnoTecApp.apiServiceInstance

    /**
     * Maps the flags to a path segment. isFan false gives "wall". isFan true gives "premiumwall"
     * when NavigationDrawerFragment.isPremiumWall() is true, otherwise "fanwall".
     */
    private fun getPath(): String {
        return if (isFan)
            if (NavigationDrawerFragment.isPremiumWall()) "premiumwall" else "fanwall" else "wall"
    }

    override fun getPost(postId: String) {
        val subscription =
                mApiService.getPost(getPath(), postId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : CustomObserver<PostItemResponse>() {
                            override fun onCustomError(e: Throwable) {
                                TalnoTecLogger.d(TAG, e.message)
                                val errorUuid = UUID.randomUUID().toString()
                                // getPath() is evaluated again here, so the reported path reflects
                                // the premium-wall state when the error arrives, not when the
                                // request started.
                                Utils.sendExceptionDetailsToFirebase(e, errorUuid, "getPost/${getPath()}/$postId")
                                // An unauthorized response goes only to onAuthenticationError, and
                                // the return keeps it from also being reported as a data error.
                                if (Utils.isUnauthorizedRequest(e)) {
                                    mViewPostPresenter.onAuthenticationError(e.message)
                                    return
                                }
                                mViewPostPresenter.onDataReceivedError(Utils.errorMessageWithUuid(e, errorUuid, "default_message_error_uuid"))
                            }

                            override fun onNoNetworkConnection() {
                                mViewPostPresenter.onNoNetworkConnection()
                            }

                            override fun onCompleted() {
                                TalnoTecLogger.d(TAG, "getPost onComplete")
                            }

                            override fun onNext(postItemResponse: PostItemResponse) {
                                mViewPostPresenter.onDataReceived(postItemResponse)
                            }
                        })

        mCompositeSubscription.add(subscription)
    }

    override fun likePost(postId: String) {
        val subscription =
                mApiService.likePost(getPath(), postId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(object : Observer<MessageResponse> {
                            override fun onCompleted() {
                                TalnoTecLogger.d(TAG, "likePost onCompleted")
                            }

                            override fun onError(e: Throwable) {
                                TalnoTecLogger.d(TAG, e.message)
                                val errorUuid = UUID.randomUUID().toString()
                                Utils.sendExceptionDetailsToFirebase(e,errorUuid,"likePost/${getPath()}/$postId")
                                mViewPostPresenter.onError(Utils.errorMessageWithUuid(e, errorUuid, "default_message_error_uuid"))
                            }

                            // The message content is ignored, and any emitted response counts as a
                            // successful like.
                            override fun onNext(messageResponse: MessageResponse) {
                                mViewPostPresenter.onPostLiked()
                            }
                        })

        mCompositeSubscription.add(subscription)
    }

    override fun unlikePost(postId: String) {
        val subscription =
                mApiService.unlikePost(getPath(), postId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(object : Observer<MessageResponse> {
                            override fun onCompleted() {
                                TalnoTecLogger.d(TAG, "unlikePost onCompleted")
                            }

                            override fun onError(e: Throwable) {
                                TalnoTecLogger.d(TAG, e.message)
                                val errorUuid = UUID.randomUUID().toString()
                                Utils.sendExceptionDetailsToFirebase(e,errorUuid,"unLikePost/${getPath()}/$postId")
                                mViewPostPresenter.onError(Utils.errorMessageWithUuid(e, errorUuid, "default_message_error_uuid"))
                            }

                            override fun onNext(messageResponse: MessageResponse) {
                                mViewPostPresenter.onPostDisliked()
                            }
                        })
        mCompositeSubscription.add(subscription)
    }

    /**
     * clear() unsubscribes every request added so far, pending ones included, but leaves the
     * composite usable, so the same provider can start new requests afterwards.
     */
    override fun unSubscribe() {
        mCompositeSubscription.clear()
    }

    companion object {
        private const val TAG = "ViewPostProviderImpl"
    }

}
