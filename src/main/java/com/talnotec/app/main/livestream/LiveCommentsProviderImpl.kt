/*
 * Posts one live comment, with its mentioned user ids and an optional gift id, and reports the
 * server's success flag or an error message to the LiveCommentPresenter. Errors are first logged
 * by logError on the emitting thread and then switched to the main thread, where onError reports
 * details to Firebase and the presenter. Subscriptions collect in one composite that unSubscribe()
 * cancels.
 */
package com.talnotec.app.main.livestream

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.live.LiveCommentResponse
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.network.ApiService
import com.talnotec.app.utility.Utils
import java.util.UUID
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class LiveCommentsProviderImpl(private val commentsPresenter: LiveCommentPresenter) : LiveCommentProvider {

    private val TAG = "LiveCommentsProviderImpl"
    private val mApiService: ApiService = TalnoTecApp.apiServiceInstance
    private val mCompositeSubscription = CompositeSubscription()

    /**
     * giftId may be null and is passed to the request as given. The mention list is copied into an
     * array for the ApiService call.
     */
    override fun postLiveComment(message: String, mentionedUsersIds: List<String>, giftId: Int?) {
        val subscription = mApiService
                .setLiveComment(message, mentionedUsersIds.toTypedArray(), giftId)
                .subscribeOn(Schedulers.io())
                .doOnError(logError)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<LiveCommentResponse> {
                    override fun onCompleted() {
                        TalnoTecLogger.d(TAG, "postLiveComment onCompleted")
                    }

                    override fun onError(e: Throwable) {
                        val errorUuid = UUID.randomUUID().toString()
                        // The context string embeds the comment text and gift id, and a null gift
                        // id appears as "null".
                        Utils.sendExceptionDetailsToFirebase(e,errorUuid,"setLiveComment/$message/$giftId")
                        commentsPresenter.onLiveCommentPostingSentError(Utils.errorMessageWithUuid(e, errorUuid, "default_message_error_uuid"))
                    }

                    override fun onNext(liveCommentResponse: LiveCommentResponse) {
                        commentsPresenter.onLiveCommentPosted(liveCommentResponse.isSuccess)
                    }
                })

        mCompositeSubscription.add(subscription)
    }

    /**
     * Although declared after postLiveComment, this property is set during construction, so it is
     * ready before any method can use it.
     */
    private val logError = Action1<Throwable> { throwable ->
        TalnoTecLogger.d(TAG, throwable.message)
    }

    override fun unSubscribe() {
        mCompositeSubscription.clear()
    }
}
