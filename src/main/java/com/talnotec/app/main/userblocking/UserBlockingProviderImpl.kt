/*
 * Sends block and unblock requests for one user id to the API and reports each outcome to the
 * presenter it was built with. Each request runs on the io scheduler with callbacks on the Android
 * main thread. Its subscription goes into one shared CompositeSubscription, so unSubscribe can
 * cancel all pending requests at once. A failure is logged, sent to Firebase under a fresh UUID,
 * and passed to the presenter as a message carrying that UUID.
 */
package com.talnotec.app.main.userblocking

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.authentication.MessageResponse
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.network.ApiService
import com.talnotec.app.utility.Utils
import java.util.UUID
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class UserBlockingProviderImpl(private val userBlockingPresenter: UserBlockingPresenter) : UserBlockingProvider {

    private val TAG = "UserMentionsProviderImpl"

    private val mApiService: ApiService = TalnoTecApp.apiServiceInstance
    private val mCompositeSubscription = CompositeSubscription()


    /**
     * Success reaches the presenter from onNext, once per response emitted; onCompleted only logs.
     */
    override fun blockUser(userId: String) {
        val subscription = mApiService.blockUser(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(logError)
                .subscribe(object : Observer<MessageResponse> {
                    override fun onCompleted() {
                        TalnoTecLogger.d(TAG, "user with ID=$userId blocked")
                    }

                    override fun onError(e: Throwable) {
                        // One UUID ties the Firebase report to the message the user sees.
                        val uuid = UUID.randomUUID().toString()
                        Utils.sendExceptionDetailsToFirebase(e, uuid, "blockUser/$userId")
                        userBlockingPresenter.onFailedToBlockUser(userId, Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"))
                    }

                    override fun onNext(response: MessageResponse) {
                        userBlockingPresenter.onUserSuccessfullyBlocked(userId)
                    }
                })
        mCompositeSubscription.add(subscription)
    }

    /**
     * Same flow as blockUser, but with the unblock endpoint and the presenter's unblock callbacks.
     */
    override fun unblockUser(userId: String) {
        val subscription = mApiService.unblockUser(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(logError)
                .subscribe(object : Observer<MessageResponse> {
                    override fun onCompleted() {
                        TalnoTecLogger.d(TAG, "user with ID=$userId unblocked")
                    }

                    override fun onError(e: Throwable) {
                        val uuid = UUID.randomUUID().toString()
                        Utils.sendExceptionDetailsToFirebase(e, uuid, "unBlockUser/$userId")
                        userBlockingPresenter.onFailedToUnblockUser(userId, Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"))
                    }

                    override fun onNext(response: MessageResponse) {
                        userBlockingPresenter.onUserSuccessfullyUnblocked(userId)
                    }
                })
        mCompositeSubscription.add(subscription)
    }

    /**
     * clear() unsubscribes every pending request but leaves the container usable, so later block
     * or unblock calls still run.
     */
    override fun unSubscribe() {
        mCompositeSubscription.clear()
    }

    private val logError = Action1<Throwable> { e -> TalnoTecLogger.d(TAG, e.message) }
}
