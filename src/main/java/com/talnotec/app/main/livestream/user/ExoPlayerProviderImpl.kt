/*
 * Performs the stream and viewer requests through the app-wide ApiService, running each call on
 * the IO scheduler and delivering results on the Android main thread. Every request's Subscription
 * goes into one CompositeSubscription, which unSubscribe clears so none of their callbacks fire
 * afterwards. Failures get a fresh random UUID that goes both into the message passed to the
 * caller and into the Firebase report, so the two can be matched.
 */
package com.talnotec.app.main.livestream.user

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.live.AlreadyInitiatedStreamResponse
import com.talnotec.app.data.models.response.live.SetViewerSuccessResponse
import com.talnotec.app.data.models.response.live.UnsetViewerSuccessResponse
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.main.common.ProviderResponse
import com.talnotec.app.network.ApiService
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.utility.Utils
import java.util.UUID
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class ExoPlayerProviderImpl : ExoPlayerProvider {

    /**
     * Log tag for debug output from every observer in this class.
     */
    private val TAG =  "ExoPlayerProviderImpl"

    private val mApiService: ApiService
    /**
     * Holds every request started by this instance so they can be cancelled together.
     */
    private val mCompositeSubscription: CompositeSubscription = CompositeSubscription()

    init {
        mApiService = TalnoTecApp.apiServiceInstance
    }

    override fun getInitStream(callback: ProviderResponse.ActionCallback<AlreadyInitiatedStreamResponse>) {
        // subscribeOn moves the request onto the IO pool and observeOn moves the observer
        // callbacks onto the main thread, where callers can touch views; swapping the two
        // operators would not change that.
        val subscription = mApiService.getInitStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<AlreadyInitiatedStreamResponse> {
                    override fun onNext(alreadyInitiatedStreamResponse: AlreadyInitiatedStreamResponse) {
                        callback.onResult(alreadyInitiatedStreamResponse)
                    }

                    override fun onCompleted() {
                        TalnoTecLogger.d(TAG, "getInitStream onCompleted")
                    }

                    // A plain Observer has no no-network hook, so callback.onNoNetwork is never
                    // called for this request and every failure lands here.
                    override fun onError(e: Throwable) {
                        TalnoTecLogger.d(TAG, e.message)
                        // Example: a failed call gets one new UUID, and that same string appears
                        // in the message given to the callback and in the report tagged
                        // getInitStream-ExoplayerProviderImpl.
                        val uuid = UUID.randomUUID().toString()
                        callback.onError(e, Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"))
                        Utils.sendExceptionDetailsToFirebase(e, uuid, "getInitStream-ExoplayerProviderImpl")
                    }
                })
        // Registering the subscription lets unSubscribe cancel it if the screen leaves before the
        // response arrives.
        mCompositeSubscription.add(subscription)
    }

    override fun setViewer(callback: ProviderResponse.ActionCallback<SetViewerSuccessResponse>, streamId : String) {
        val subscription = mApiService.setViewer(streamId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : CustomObserver<SetViewerSuccessResponse>() {
                    override fun onNext(setViewerSuccessResponse: SetViewerSuccessResponse) {
                        callback.onResult(setViewerSuccessResponse)
                    }

                    override fun onCompleted() {
                    }

                    override fun onCustomError(e: Throwable) {
                        TalnoTecLogger.d(TAG, e.message)
                        val uuid = UUID.randomUUID().toString()
                        callback.onError(e,Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"))
                        Utils.sendExceptionDetailsToFirebase(e, uuid, "setViewer-ExoplayerProviderImpl")
                    }

                    // Forwards CustomObserver's no-network event unchanged to the caller.
                    override fun onNoNetworkConnection() = callback.onNoNetwork()

                })
        mCompositeSubscription.add(subscription)
    }

    override fun unsetViewer(callback: ProviderResponse.ActionCallback<UnsetViewerSuccessResponse>, streamId : String) {
        val subscription = mApiService.unsetViewer(streamId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : CustomObserver<UnsetViewerSuccessResponse>() {
                    override fun onNext(unsetViewerSuccessResponse: UnsetViewerSuccessResponse) {
                        callback.onResult(unsetViewerSuccessResponse)
                    }

                    override fun onCompleted() {
                    }

                    override fun onCustomError(e: Throwable) {
                        TalnoTecLogger.d(TAG, e.message)
                        val uuid = UUID.randomUUID().toString()
                        callback.onError(e,Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"))
                        // Same UUID pairing as the other error paths, with its own report tag.
                        Utils.sendExceptionDetailsToFirebase(e, uuid, "unsetViewer-ExoplayerProviderImpl")
                    }

                    override fun onNoNetworkConnection() = callback.onNoNetwork()
                })
        mCompositeSubscription.add(subscription)
    }

    override fun unSubscribe() {
        // clear() unsubscribes all pending requests yet keeps the composite open, so a later
        // getInitStream, setViewer or unsetViewer still runs normally.
        mCompositeSubscription.clear()
    }
}
