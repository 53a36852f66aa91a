/*
 * Turns each comment-screen action into an ApiService request whose first argument is the
 * subclass's getPath(), runs it on the io scheduler and delivers the outcome to the
 * CommentsPresenter on the Android main thread. The actions are loading a post and its comments,
 * sending, deleting, reporting and liking comments, liking, reporting, deleting and pinning posts,
 * and mention lookups. Every resulting Subscription goes into one CompositeSubscription, so
 * unSubscribe cancels all requests still in flight at once. Most failures get a random uuid that
 * is passed both to the Firebase exception report and to the presenter's error message. In the
 * CustomObserver-based requests, unauthorized errors are routed to onAuthenticationError instead.
 */
package com.talnotec.app.main.wallbase

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.R
import com.talnotec.app.data.models.response.authentication.MessageResponse
import com.talnotec.app.data.models.response.homefeed.CommentItemsResponse
import com.talnotec.app.data.models.response.homefeed.DeletePostResponse
import com.talnotec.app.data.models.response.homefeed.IdResponse
import com.talnotec.app.data.models.response.homefeed.PinUnPinPostResponse
import com.talnotec.app.data.models.response.homefeed.PostItemResponse
import com.talnotec.app.data.models.response.homefeed.ReportPostResponse
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.main.comments.CommentsPresenter
import com.talnotec.app.main.comments.CommentsProvider
import com.talnotec.app.main.comments.MentionsProviderResponse
import com.talnotec.app.network.ApiService
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.network.RetrofitException
import com.talnotec.app.utility.Utils
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Subclasses differ only in getPath(). Every request, success and error ends in a callback on the
 * presenter passed to the constructor.
 */
abstract class CommentsProviderImpl(private val mCommentsPresenter: CommentsPresenter): CommentsProvider {

    private val TAG = "CommentsProviderImpl"
    /**
     * Taken once from the application singleton when the provider is constructed, then shared by
     * all requests of this instance.
     */
    private val mApiService: ApiService = TalnoTecApp.apiServiceInstance
    /**
     * Assigned in init and never reassigned in this class, so each ?. call below reaches the same
     * container.
     */
    private var mCompositeSubscription: CompositeSubscription? = null
    /**
     * Held apart from the other requests so a newer lookup can find and cancel the previous one.
     * It stays non-null after unSubscribe clears the container.
     */
    var mentionsResponseSubscription: Subscription? = null

    /**
     * Where it runs depends on its place in each chain. Before observeOn it runs on the io thread;
     * after observeOn (mentions, deleteComment, likePost, unlikePost) it runs on the main thread.
     */
    private val logError = Action1<Throwable> { t -> TalnoTecLogger.d(TAG, t.message) }

    init {
        mCompositeSubscription = CompositeSubscription()
    }

    /**
     * Called again on every request and inside every error tag, so its value is read at request
     * time, not at construction.
     */
    abstract fun getPath(): String

    /**
     * Fetches a single post; a success hands the whole PostItemResponse to onPostReceived.
     */
    override fun getPost(postId: String) {
        // subscribeOn moves the network call to io, observeOn moves the observer callbacks to the
        // main thread, and the presenter is only touched from those callbacks.
        val subscription = mApiService.getPost(getPath(), postId)
                .subscribeOn(Schedulers.io())
                .doOnError(logError)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CustomObserver<PostItemResponse>() {
                    override fun onNext(t: PostItemResponse) {
                        mCommentsPresenter.onPostReceived(t)
                    }

                    override fun onCompleted() {
                        TalnoTecLogger.d(TAG, "getPost onCompleted")
                    }

                    override fun onCustomError(e: Throwable) {

                        TalnoTecLogger.d("Comments provider", e.message)

                        // A fresh id per failure; the same string goes to the Firebase report and
                        // to the message shown through the presenter, linking the two.
                        val uuid: String = java.util.UUID.randomUUID().toString()

                        // The tag records the path and post id, for example
                        // getPost-CommentsProviderImpl/<path>/<postId>.
                        Utils.sendExceptionDetailsToFirebase(e, uuid, "getPost-CommentsProviderImpl/" + getPath() + "/" + postId)

                        // Unauthorized failures get the raw exception message via
                        // onAuthenticationError; every other failure gets the uuid-bearing message
                        // via onPostError.
                        if (Utils.isUnauthorizedRequest(e))
                            mCommentsPresenter.onAuthenticationError(e.message)
                        else
                            mCommentsPresenter.onPostError(Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"))
                    }

                    override fun onNoNetworkConnection() {
                        mCommentsPresenter.onNoNetworkConnection()
                    }
                })

        // Without this add, unSubscribe could not cancel the request and its callbacks could still
        // reach the presenter later.
        mCompositeSubscription?.add(subscription)
    }

    /**
     * Posts a new comment and passes the returned IdResponse to onCommentSent. It uses a plain
     * Observer, so every error, including an unauthorized one, ends in onCommentSentError.
     */
    override fun sendComment(postId: String, message: String, mentionedUsersIds: List<String>) {
        // The list is spread into vararg arguments; an empty list adds no extra arguments after
        // the message.
        val subscription = mApiService.setComment(getPath(), postId, message, *mentionedUsersIds.toTypedArray())
                .subscribeOn(Schedulers.io())
                .doOnError(logError)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<IdResponse> {
                    override fun onNext(t: IdResponse) {
                        mCommentsPresenter.onCommentSent(t)
                    }

                    override fun onError(e: Throwable) {

                        val uuid: String = java.util.UUID.randomUUID().toString()

                        // The report tag includes the full comment text after the post id.
                        Utils.sendExceptionDetailsToFirebase(e, uuid, "setComment-CommentsProviderImpl/" + getPath() + "/" + postId + "/" + message)

                        mCommentsPresenter.onCommentSentError(Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"))
                    }

                    override fun onCompleted() {
                        TalnoTecLogger.d(TAG, "sendComment onCompleted")
                    }
                })

        mCompositeSubscription?.add(subscription)
    }

    /**
     * Loads one page of comments. lastId and dir are passed through unchanged, and both appear in
     * the error tags.
     */
    override fun getComments(postId: String, lastId: String, dir: String) {

        val subscription = mApiService.getComments(getPath(), postId, lastId, dir)
                .subscribeOn(Schedulers.io())
                .doOnError(logError)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CustomObserver<CommentItemsResponse>() {
                    override fun onNext(commentItemsResponse: CommentItemsResponse) {
                        mCommentsPresenter.onCommentsReceived(commentItemsResponse)
                    }

                    override fun onCompleted() {
                        TalnoTecLogger.d(TAG, "getComments onCompleted")
                    }

                    override fun onNoNetworkConnection() {
                        mCommentsPresenter.onNoNetworkConnection()
                    }

                    // Overrides onError on the CustomObserver itself. The presenter is told only
                    // when the error is a RetrofitException; any other error is reported to
                    // Firebase and produces no presenter callback here.
                    override fun onError(e: Throwable) {

                        val uuid: String = java.util.UUID.randomUUID().toString()

                        Utils.sendExceptionDetailsToFirebase(e, uuid, "getCommentsError-CommentsProviderImpl/" +
                                getPath() + "/" + postId + "/" + lastId + "/" + dir)

                        if (e is RetrofitException) {
                            // Falls back to -1 when the exception carries no HTTP response. A 404
                            // reply gives 404, while a RetrofitException with a null response
                            // gives -1.
                            val statusCode: Int = e.response?.code() ?: -1
                            mCommentsPresenter.onGetCommentsError(Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"), statusCode)
                        }
                    }

                    override fun onCustomError(e: Throwable) {
                        TalnoTecLogger.e(TAG, e.message, e)

                        val uuid: String = java.util.UUID.randomUUID().toString()

                        Utils.sendExceptionDetailsToFirebase(e, uuid, "getCommentsCustomError-CommentsProviderImpl/" +
                                getPath() + "/" + postId + "/" + lastId + "/" + dir)

                        // In the non-auth branch the uuid message is wrapped by
                        // getErrorMessageOrDefault, with R.string.something_went_wrong as the
                        // fallback resolved through the app instance.
                        if (Utils.isUnauthorizedRequest(e))
                            mCommentsPresenter.onAuthenticationError(e.message)
                        else {
                            mCommentsPresenter.onError(Utils.getErrorMessageOrDefault(
                                    Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid")
                                    , R.string.something_went_wrong, TalnoTecApp.getInstance()))
                        }
                    }
                })

        mCompositeSubscription?.add(subscription)
    }

    /**
     * Looks up users whose names start with the typed prefix for the mention picker; results go to
     * the given callback rather than the presenter.
     */
    override fun findUserMentions(usernamePrefix: String?, callback: MentionsProviderResponse) {

        // In RxJava 1, removing a subscription from a CompositeSubscription also unsubscribes it.
        // Typing "ab" and then "abc" cancels the "ab" lookup, so its stale results never reach the
        // callback.
        if(null != mentionsResponseSubscription) {
            mCompositeSubscription?.remove(mentionsResponseSubscription)
            mentionsResponseSubscription = null
        }

        // Runs after the cancellation on purpose. Clearing the field, passing null or passing "  "
        // stops the pending lookup and sends no request; past this line, usernamePrefix is known
        // to be non-null.
        if(usernamePrefix.isNullOrBlank()) return

        // The prefix is handed to UserMentionsObserver along with the callback.
        mentionsResponseSubscription = mApiService.getUsers(usernamePrefix)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(logError)
                .subscribe(UserMentionsObserver(callback, usernamePrefix))

        // Added to the shared container so unSubscribe also cancels a pending lookup.
        mCompositeSubscription?.add(mentionsResponseSubscription)
    }

    /**
     * Deletes a comment. position is not sent to the server; it is handed back with the response
     * so the presenter knows which list item the result concerns.
     */
    override fun deleteComment(commentId: String, position: Int) {

        val subscription = mApiService.deleteComment(getPath(), commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(logError)
                .subscribe(object : Observer<MessageResponse> {
                    override fun onNext(messageResponse: MessageResponse) {
                        mCommentsPresenter.onCommentDeleted(messageResponse, position)
                    }

                    override fun onError(e: Throwable) {

                        val uuid: String = java.util.UUID.randomUUID().toString()

                        Utils.sendExceptionDetailsToFirebase(e, uuid,
                                "deleteComment-CommentsProviderImpl/" + getPath() + "/" + commentId)

                        // All delete failures go to the generic onError; no unauthorized check is
                        // made here.
                        mCommentsPresenter.onError(Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"))
                    }

                    override fun onCompleted() {
                        TalnoTecLogger.d(TAG, "deleteComment onCompleted")
                    }
                })

        mCompositeSubscription?.add(subscription)
    }

    /**
     * Deletes the post and passes the DeletePostResponse to onPostDeleted. No doOnError step is
     * attached, so failures are logged only inside onCustomError.
     */
    override fun deletePost(postId: String) {
        // In RxJava 1 the position of subscribeOn in the chain does not matter: subscription still
        // moves to io, and observeOn still delivers on the main thread.
        val subscription = mApiService.deletePost(getPath(), postId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : CustomObserver<DeletePostResponse>() {
                    override fun onCompleted() {
                        TalnoTecLogger.d(TAG, "deletePost onCompleted")
                    }

                    override fun onCustomError(e: Throwable) {
                        TalnoTecLogger.d(TAG, e.message)

                        val uuid: String = java.util.UUID.randomUUID().toString()

                        Utils.sendExceptionDetailsToFirebase(e, uuid,
                                "deletePost-CommentsProviderImpl/" + getPath() + "/" + postId)

                        if (Utils.isUnauthorizedRequest(e))
                            mCommentsPresenter.onAuthenticationError(e.message)
                        else
                            mCommentsPresenter.onError(Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"))
                    }

                    override fun onNoNetworkConnection() {
                        mCommentsPresenter.onNoNetworkConnection()
                    }

                    override fun onNext(deletePostResponse: DeletePostResponse) {
                        mCommentsPresenter.onPostDeleted(deletePostResponse)
                    }
                })

        mCompositeSubscription?.add(subscription)
    }

    /**
     * Reports a comment and forwards the MessageResponse to onCommentReported on success.
     */
    override fun reportComment(commentId: String) {
        val subscription = mApiService.reportComment(getPath(), commentId)
                .subscribeOn(Schedulers.io())
                .doOnError(logError)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<MessageResponse> {
                    override fun onCompleted() {
                        TalnoTecLogger.d(TAG, "reportComment onCompleted")
                    }

                    override fun onNext(messageResponse: MessageResponse) {
                        mCommentsPresenter.onCommentReported(messageResponse)
                    }

                    override fun onError(e: Throwable) {
                        // report failures are not shown to the user
                    }
                })

        mCompositeSubscription?.add(subscription)
    }

    /**
     * Likes a comment. Success and failure both carry position back, so the presenter can update
     * or restore the same row.
     */
    override fun likeComment(commentId: String, position: Int) {
        val subscription = mApiService.likeComment(getPath(), commentId)
                .subscribeOn(Schedulers.io())
                .doOnError(logError)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<MessageResponse> {
                    override fun onCompleted() {
                        TalnoTecLogger.d(TAG, "likeComment onCompleted")
                    }

                    override fun onError(e: Throwable) {

                        // The presenter hears of the failure before the Firebase report is sent,
                        // and gets the raw exception message rather than a uuid message.
                        mCommentsPresenter.onLikeCommentInteractionError(e.message, position)

                        val uuid: String = java.util.UUID.randomUUID().toString()

                        Utils.sendExceptionDetailsToFirebase(e, uuid,
                                "likeComment-CommentsProviderImpl/" + getPath() + "/" + commentId)
                    }

                    override fun onNext(messageResponse: MessageResponse) {
                        mCommentsPresenter.onLikeCommentInteraction(messageResponse.message, position)
                    }
                })

        mCompositeSubscription?.add(subscription)
    }

    /**
     * Mirrors likeComment but calls unlikeComment on the server; both paths share the same
     * presenter callbacks, so the presenter cannot tell them apart from the callback alone.
     */
    override fun unlikeComment(commentId: String, position: Int) {
        val subscription = mApiService.unlikeComment(getPath(), commentId)
                .subscribeOn(Schedulers.io())
                .doOnError(logError)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<MessageResponse> {
                    override fun onCompleted() {
                        TalnoTecLogger.d(TAG, "unlikeComment onCompleted")
                    }

                    override fun onError(e: Throwable) {

                        // Raw exception message and position go to the presenter first, then the
                        // report is sent with an unLikeComment tag.
                        mCommentsPresenter.onLikeCommentInteractionError(e.message, position)

                        val uuid: String = java.util.UUID.randomUUID().toString()

                        Utils.sendExceptionDetailsToFirebase(e, uuid,
                                "unLikeComment-CommentsProviderImpl/" + getPath() + "/" + commentId)
                    }

                    override fun onNext(messageResponse: MessageResponse) {
                        mCommentsPresenter.onLikeCommentInteraction(messageResponse.message, position)
                    }
                })

        mCompositeSubscription?.add(subscription)
    }

    /**
     * Likes a post; position identifies the item in the presenter's list and is returned untouched
     * in both outcomes.
     */
    override fun likePost(postId: String, position: Int) {
        val subscription = mApiService.likePost(getPath(), postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(logError)
                .subscribe(object : Observer<MessageResponse> {
                    override fun onCompleted() {
                        TalnoTecLogger.d(TAG, "likePost onCompleted")
                    }

                    override fun onError(e: Throwable) {

                        // Same order as the comment likes: presenter first, then a Firebase report
                        // tagged likePost.
                        mCommentsPresenter.onLikePostError(e.message, position)

                        val uuid: String = java.util.UUID.randomUUID().toString()

                        Utils.sendExceptionDetailsToFirebase(e, uuid,
                                "likePost-CommentsProviderImpl/" + getPath() + "/" + postId)
                    }

                    override fun onNext(messageResponse: MessageResponse) {
                        mCommentsPresenter.onLikePostInteraction(messageResponse.message, position)
                    }
                })

        mCompositeSubscription?.add(subscription)
    }

    /**
     * Counterpart of likePost; it reuses onLikePostInteraction and onLikePostError, so only the
     * request differs.
     */
    override fun unlikePost(postId: String, position: Int) {
        val subscription = mApiService.unlikePost(getPath(), postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(logError)
                .subscribe(object : Observer<MessageResponse> {
                    override fun onCompleted() {
                        TalnoTecLogger.d(TAG, "unlikePost")
                    }

                    override fun onError(e: Throwable) {

                        mCommentsPresenter.onLikePostError(e.message, position)

                        val uuid: String = java.util.UUID.randomUUID().toString()

                        Utils.sendExceptionDetailsToFirebase(e, uuid,
                                "unLikePost-CommentsProviderImpl/" + getPath() + "/" + postId)
                    }

                    override fun onNext(messageResponse: MessageResponse) {
                        mCommentsPresenter.onLikePostInteraction(messageResponse.message, position)
                    }

                })

        mCompositeSubscription?.add(subscription)
    }

    /**
     * Reports a post; on success only response.message reaches the presenter, through
     * onPostReported.
     */
    override fun reportPost(postId: String) {
        val subscription = mApiService.reportPost(getPath(), postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CustomObserver<ReportPostResponse>() {
                    override fun onCompleted() {
                        TalnoTecLogger.d(TAG, "unlikePost onCompleted")
                    }

                    // Leaves the presenter uninformed when there is no connection, unlike getPost
                    // and deletePost.
                    override fun onNoNetworkConnection() {

                    }

                    override fun onNext(response: ReportPostResponse) {
                        mCommentsPresenter.onPostReported(response.message)
                    }

                    override fun onCustomError(e: Throwable) {
                        TalnoTecLogger.d(TAG, e.message)

                        val uuid: String = java.util.UUID.randomUUID().toString()

                        Utils.sendExceptionDetailsToFirebase(e, uuid,
                                "reportPost-CommentsProviderImpl/" + getPath() + "/" + postId)

                        // Unauthorized errors take the authentication path; all other failures
                        // reach onPostReportError with the uuid message.
                        if (Utils.isUnauthorizedRequest(e))
                            mCommentsPresenter.onAuthenticationError(e.message)
                        else
                            mCommentsPresenter.onPostReportError(Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"))
                    }
                })

        mCompositeSubscription?.add(subscription)
    }

    /**
     * Pins the post whose id is passed as pinPost. A missing connection is signalled through
     * onNoInternetConnection, a different presenter method from the one the other requests use.
     */
    override fun pinPost(pinPost: String) {
        val subscription = mApiService.pinPost(getPath(), pinPost)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CustomObserver<PinUnPinPostResponse>() {
                    override fun onCompleted() {
                        TalnoTecLogger.d(TAG, "pinPost onCompleted")
                    }

                    override fun onNoNetworkConnection() {
                        mCommentsPresenter.onNoInternetConnection()
                    }

                    override fun onNext(response: PinUnPinPostResponse) {
                        mCommentsPresenter.onPinPostSuccess(response.message)
                    }

                    override fun onCustomError(e: Throwable) {
                        TalnoTecLogger.d(TAG, e.message)

                        val uuid: String = java.util.UUID.randomUUID().toString()

                        // The presenter is notified before the report. The report tag here is
                        // path-first, for example <path>/pinPost/<id>, with no
                        // CommentsProviderImpl prefix.
                        mCommentsPresenter.onPinPostError(Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"))

                        Utils.sendExceptionDetailsToFirebase(e, uuid, getPath() + "/pinPost/" + pinPost)
                    }
                })

        mCompositeSubscription?.add(subscription)
    }

    /**
     * Same shape as pinPost, but it calls unpinPost and the Unpin presenter callbacks, with tag
     * <path>/unPinPost/<id>.
     */
    override fun unPinPost(unPinPost: String) {
        val subscription = mApiService.unpinPost(getPath(), unPinPost)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CustomObserver<PinUnPinPostResponse>() {
                    override fun onCompleted() {
                        TalnoTecLogger.d(TAG, "unpinPost onCompleted")
                    }

                    override fun onNoNetworkConnection() {
                        mCommentsPresenter.onNoInternetConnection()
                    }

                    override fun onNext(response: PinUnPinPostResponse) {
                        mCommentsPresenter.onUnPinPostSuccess(response.message)
                    }

                    override fun onCustomError(e: Throwable) {
                        TalnoTecLogger.d(TAG, e.message)

                        val uuid: String = java.util.UUID.randomUUID().toString()

                        mCommentsPresenter.onUnPinPostError(Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"))

                        Utils.sendExceptionDetailsToFirebase(e, uuid, getPath() + "/unPinPost/" + unPinPost)
                    }
                })

        mCompositeSubscription?.add(subscription)
    }

    /**
     * clear() unsubscribes every tracked request but, unlike unsubscribe(), leaves the container
     * open, so requests made after this call are still tracked and can be cancelled.
     */
    override fun unSubscribe() {
        mCompositeSubscription?.clear()
    }
}
