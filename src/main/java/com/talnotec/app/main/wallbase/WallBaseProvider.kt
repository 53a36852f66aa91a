/*
 * Sends wall-related REST calls (load posts, like, unlike, report, delete, pin, unpin) for the
 * wall named by the subclass's getPath(), and routes each result back to a WallPresenter. Every
 * call runs the request on the RxJava io scheduler, delivers callbacks on the Android main thread,
 * and keeps its Subscription in one CompositeSubscription so that unSubscribe() can cancel all
 * pending work. Loaded posts are not handed to the presenter directly but published into one of
 * three process-wide LiveData holders, chosen by the path string. Only the posts request is
 * single-flight: a new getPosts call cancels the previous one, while the other actions may overlap
 * freely.
 */
package com.talnotec.app.main.wallbase

import androidx.lifecycle.MutableLiveData

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.R
import com.talnotec.app.data.models.response.authentication.MessageResponse
import com.talnotec.app.data.models.response.homefeed.DeletePostResponse
import com.talnotec.app.data.models.response.homefeed.PinUnPinPostResponse
import com.talnotec.app.data.models.response.homefeed.PostItemsResponse
import com.talnotec.app.data.models.response.homefeed.ReportPostResponse
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.main.homefeed.WallPresenter
import com.talnotec.app.network.ApiService
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.utility.Utils

import java.util.UUID

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

abstract class WallBaseProvider(private val wallPresenter: WallPresenter) : WallProvider {

    /**
     * These holders live in the companion object, so every provider instance shares them: any two
     * providers with the same path publish into the same LiveData.
     */
    companion object {

        private const val TAG = "WallBaseProvider"

        var postsListHomeWall: MutableLiveData<PostItemsResponse>

        var postsListFanWall: MutableLiveData<PostItemsResponse>

        var postsListPremiumWall: MutableLiveData<PostItemsResponse>

        init {
            postsListHomeWall = MutableLiveData()
            postsListFanWall = MutableLiveData()
            postsListPremiumWall = MutableLiveData()
        }
    }

    private val mApiService: ApiService = TalnoTecApp.apiServiceInstance

    /**
     * Holds every request started by this instance; unSubscribe() clears it, which unsubscribes
     * all of them at once.
     */
    private val mCompositeSubscription: CompositeSubscription = CompositeSubscription()

    /**
     * Tracks only the most recent posts request, so the next getPosts call can cancel it before
     * starting a new one.
     */
    private var getPostsSubscription: Subscription? = null

    /**
     * The returned path is passed as the first argument to every API call, is prefixed to each
     * Firebase error context, and selects which LiveData getPosts publishes into.
     */
    abstract fun getPath(): String

    override fun getPosts(lastId: String, dir: String) {
        // In RxJava 1, removing a subscription from a CompositeSubscription also unsubscribes it,
        // so a slower earlier page cannot arrive after a newer request.
        if (getPostsSubscription != null) {
            mCompositeSubscription.remove(getPostsSubscription)
            getPostsSubscription = null
        }
        // subscribeOn moves the network work off the main thread; observeOn makes every callback
        // below run on the main thread, where the presenter and LiveData are touched.
        val subscription = mApiService
            .getPosts(getPath(), lastId, dir)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<PostItemsResponse>() {
                override fun onCompleted() {
                    TalnoTecLogger.d(TAG, "getPosts onCompleted")
                    // Runs after onNext has published the posts, telling the presenter that
                    // loading is finished.
                    wallPresenter.onAllDataReceived()
                }

                override fun onCustomError(e: Throwable) {
                    TalnoTecLogger.e(TAG, e.message, e)
                    // The same random id goes both into the Firebase report and into the message
                    // built for the user, so a reported error can be matched to the crash record.
                    val uuid = UUID.randomUUID().toString()
                    // The context string is built from path, action and argument; for example,
                    // path "fanwall" with lastId "42" gives "fanwall/getPosts/42".
                    Utils.sendExceptionDetailsToFirebase(e, uuid, "${getPath()}/getPosts/$lastId")
                    // An unauthorized response goes to the authentication handler instead of the
                    // generic error path.
                    if (Utils.isUnauthorizedRequest(e)) {
                        wallPresenter.onAuthenticationError(e.message)
                    } else {
                        val errorMessage =
                            Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid")
                        // R.string.something_went_wrong is passed as the fallback resource for
                        // when no usable message comes out of the error.
                        wallPresenter.onError(
                            Utils.getErrorMessageOrDefault(
                                errorMessage,
                                R.string.something_went_wrong,
                                TalnoTecApp.getInstance()
                            )
                        )
                    }
                }

                override fun onNoNetworkConnection() {
                    wallPresenter.onNoNetworkConnection()
                }

                override fun onNext(postItemsResponse: PostItemsResponse) {
                    // The path decides the target: "wall" goes to the home LiveData, "fanwall" to
                    // the fan LiveData, and any other path falls through to the premium LiveData.
                    if ("wall" == getPath()) {
                        // Null is posted ahead of the response. Because postValue hands values to
                        // the main thread and keeps only the latest pending one, observers may or
                        // may not see the null, so they must tolerate it.
                        postsListHomeWall.postValue(null)
                        postsListHomeWall.postValue(postItemsResponse)
                    } else {
                        // Posts from any wall other than the home wall are marked as fan posts
                        for (postResponse in postItemsResponse.data) {
                            // This mutates the response objects in place before they are
                            // published, so observers of the fan and premium LiveData receive
                            // posts already flagged.
                            postResponse.fanPost = true
                        }

                        if ("fanwall" == getPath()) {
                            postsListFanWall.postValue(null)
                            postsListFanWall.postValue(postItemsResponse)
                        } else {
                            postsListPremiumWall.postValue(null)
                            postsListPremiumWall.postValue(postItemsResponse)
                        }
                    }
                }
            })

        // Stored so the next getPosts call can find and cancel this request; it is also added to
        // the composite so unSubscribe() reaches it.
        getPostsSubscription = subscription
        mCompositeSubscription.add(subscription)
    }

    /**
     * The list position is echoed back in the success, error and no-network callbacks, so the
     * presenter can update or revert that one row.
     */
    override fun likePost(postId: String, position: Int) {
        val subscription = mApiService
            .likePost(getPath(), postId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<MessageResponse>() {
                override fun onCompleted() {
                    TalnoTecLogger.d(TAG, "likePost onCompleted")
                }

                override fun onCustomError(e: Throwable) {
                    TalnoTecLogger.d(TAG, e.message)
                    if (Utils.isUnauthorizedRequest(e)) {
                        wallPresenter.onAuthenticationError(e.message)
                    } else {
                        // Errors other than unauthorized go to the presenter with the position and
                        // the raw exception message, not a uuid-tagged message.
                        wallPresenter.onPostLikedOrDislikedError(e.message, position)
                    }
                    // Here the Firebase report is sent after the presenter has been notified, and
                    // its uuid is never shown to the user.
                    val uuid = UUID.randomUUID().toString()
                    Utils.sendExceptionDetailsToFirebase(e, uuid, "${getPath()}/likePost/$postId")
                }

                override fun onNoNetworkConnection() {
                    wallPresenter.onPostLikedOrDislikedNoNetworkError(position)
                }

                override fun onNext(messageResponse: MessageResponse) {
                    wallPresenter.onPostLikedOrDisliked(position)
                }
            })
        // Unlike getPosts, earlier like requests are not cancelled, so several like and unlike
        // calls can be in flight at once.
        mCompositeSubscription.add(subscription)
    }

    /**
     * Mirrors likePost and uses the same presenter callbacks, so the presenter receives no signal
     * of whether a like or an unlike finished.
     */
    override fun unlikePost(postId: String, position: Int) {
        val subscription = mApiService
            .unlikePost(getPath(), postId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<MessageResponse>() {
                override fun onCompleted() {
                    TalnoTecLogger.d(TAG, "unlikePost onCompleted")
                }

                override fun onCustomError(e: Throwable) {
                    TalnoTecLogger.d(TAG, e.message)
                    if (Utils.isUnauthorizedRequest(e)) {
                        wallPresenter.onAuthenticationError(e.message)
                    } else {
                        wallPresenter.onPostLikedOrDislikedError(e.message, position)
                    }
                    val uuid = UUID.randomUUID().toString()
                    Utils.sendExceptionDetailsToFirebase(e, uuid, "${getPath()}/unlikePost/$postId")
                }

                override fun onNoNetworkConnection() {
                    wallPresenter.onPostLikedOrDislikedNoNetworkError(position)
                }

                override fun onNext(messageResponse: MessageResponse) {
                    wallPresenter.onPostLikedOrDisliked(position)
                }
            })
        mCompositeSubscription.add(subscription)
    }

    /**
     * On success, only the server's message text from the response is passed to the presenter.
     */
    override fun reportPost(postId: String) {
        val subscription = mApiService
            .reportPost(getPath(), postId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<ReportPostResponse>() {
                override fun onCompleted() {
                    TalnoTecLogger.d(TAG, "unlikePost onCompleted")
                }

                override fun onCustomError(e: Throwable) {
                    TalnoTecLogger.d(TAG, e.message)
                    val uuid = UUID.randomUUID().toString()
                    Utils.sendExceptionDetailsToFirebase(e, uuid, "${getPath()}/reportPost/$postId")
                    if (Utils.isUnauthorizedRequest(e)) {
                        wallPresenter.onAuthenticationError(e.message)
                    } else {
                        val errorMessage =
                            Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid")
                        wallPresenter.onPostReportError(errorMessage)
                    }
                }

                override fun onNoNetworkConnection() {
                    // Uses the presenter's onNoInternetConnection, not the onNoNetworkConnection
                    // callback that getPosts and deletePost use.
                    wallPresenter.onNoInternetConnection()
                }

                override fun onNext(response: ReportPostResponse) {
                    wallPresenter.onPostReported(response.message)
                }
            })
        mCompositeSubscription.add(subscription)
    }

    /**
     * observeOn comes before subscribeOn here, but subscribeOn applies wherever it sits in the
     * chain, so the request still runs on io and the callbacks still arrive on the main thread.
     */
    override fun deletePost(postId: String) {
        val subscription = mApiService
            .deletePost(getPath(), postId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : CustomObserver<DeletePostResponse>() {
                override fun onCompleted() {
                    TalnoTecLogger.d(TAG, "deletePost onCompleted")
                }

                override fun onCustomError(e: Throwable) {
                    TalnoTecLogger.d(TAG, e.message)
                    val uuid = UUID.randomUUID().toString()
                    Utils.sendExceptionDetailsToFirebase(e, uuid, "${getPath()}/deletePost/$postId")
                    if (Utils.isUnauthorizedRequest(e)) {
                        wallPresenter.onAuthenticationError(e.message)
                    } else {
                        val errorMessage =
                            Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid")
                        wallPresenter.onError(errorMessage)
                    }
                }

                override fun onNoNetworkConnection() {
                    wallPresenter.onNoNetworkConnection()
                }

                override fun onNext(deletePostResponse: DeletePostResponse) {
                    // The whole response object is passed on, not just a message, so the presenter
                    // decides what to do with it.
                    wallPresenter.onPostDeleted(deletePostResponse)
                }
            })
        mCompositeSubscription.add(subscription)
    }

    /**
     * The argument is the post id sent to the API. Every error, unauthorized ones included, goes
     * to onPinPostError with a uuid-tagged message.
     */
    override fun pinPost(pinPost: String) {
        val subscription = mApiService
            .pinPost(getPath(), pinPost)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<PinUnPinPostResponse>() {
                override fun onCompleted() {
                    TalnoTecLogger.d(TAG, "pinPost onCompleted")
                }

                override fun onCustomError(e: Throwable) {
                    TalnoTecLogger.d(TAG, e.message)
                    val uuid = UUID.randomUUID().toString()
                    val errorMessage =
                        Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid")
                    wallPresenter.onPinPostError(errorMessage)
                    Utils.sendExceptionDetailsToFirebase(e, uuid, "${getPath()}/pinPost/$pinPost")
                }

                override fun onNoNetworkConnection() {
                    wallPresenter.onNoInternetConnection()
                }

                override fun onNext(response: PinUnPinPostResponse) {
                    wallPresenter.onPinPostSuccess(response.message)
                }
            })
        mCompositeSubscription.add(subscription)
    }

    /**
     * Mirrors pinPost, including sending all errors to the error callback without a separate
     * authorization check.
     */
    override fun unPinPost(unPinPost: String) {
        val subscription = mApiService
            .unpinPost(getPath(), unPinPost)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<PinUnPinPostResponse>() {
                override fun onCompleted() {
                    TalnoTecLogger.d(TAG, "unpinPost onCompleted")
                }

                override fun onCustomError(e: Throwable) {
                    TalnoTecLogger.d(TAG, e.message)
                    val uuid = UUID.randomUUID().toString()
                    val errorMessage =
                        Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid")
                    wallPresenter.onUnPinPostError(errorMessage)
                    Utils.sendExceptionDetailsToFirebase(e, uuid, "${getPath()}/unPinPost/$unPinPost")
                }

                override fun onNoNetworkConnection() {
                    wallPresenter.onNoInternetConnection()
                }

                override fun onNext(response: PinUnPinPostResponse) {
                    wallPresenter.onUnPinPostSuccess(response.message)
                }
            })
        mCompositeSubscription.add(subscription)
    }

    override fun unSubscribe() {
        // In RxJava 1, clear() unsubscribes every held request but leaves the composite usable, so
        // this provider can still issue new calls afterwards.
        mCompositeSubscription.clear()
    }

}
