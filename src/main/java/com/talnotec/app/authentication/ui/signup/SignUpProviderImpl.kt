/*
 * Wraps each sign-up and reset-password request in run(), which subscribes on the IO scheduler,
 * delivers on the main thread and keeps the subscription so unSubscribe can cancel them all at
 * once. Results reach the caller's lambda; every failure becomes text for the single onError given
 * at construction. Server errors get a random UUID that goes into both the message and the
 * Firebase report, so a message a user sees can be matched to its report.
 */
package com.talnotec.app.authentication.ui.signup

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.authentication.ui.signup.userdetails.SignUpResponseModel
import com.talnotec.app.network.ApiService
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.utility.Utils
import java.util.UUID
import okhttp3.MediaType
import okhttp3.RequestBody
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * The requests of the sign-up and reset-password pages: invitation mode, e-mail registration,
 * the user's details, and the reset code. Errors arrive as user-facing text.
 */
class SignUpProviderImpl(private val onError: (String) -> Unit) {

    /**
     * Read once at construction, so a provider keeps the service for the server URL current at
     * that time.
     */
    private val mApiService: ApiService = TalnoTecApp.apiServiceInstance
    private val mCompositeSubscription = CompositeSubscription()

    fun invitationMode(onResult: (Boolean) -> Unit) =
        run(mApiService.getAppEnvironment(), "getAppEnvironment-SignUp") { onResult(it.data?.isInvitationCodeAvailable == true) }

    /** With an invitation code the code is checked first, then the e-mail is registered. */
    fun registerEmail(email: String, invitationCode: String, onResult: () -> Unit) {
        // Without a code, registration is sent at once with an empty invitation code.
        if (invitationCode.isEmpty()) {
            run(mApiService.requestEmailRegistration(email, ""), "emailReg/$email") { onResult() }
        } else {
            // Registration is nested in the check's result, so it is sent only after the check
            // delivers one; a failed check reaches onError and nothing is registered.
            run(mApiService.checkInvitationCode(invitationCode), "checkInvitation/$email") {
                run(mApiService.requestEmailRegistration(email, invitationCode), "emailReg/$email") { onResult() }
            }
        }
    }

    fun signUp(code: String, firstName: String, lastName: String, password: String, email: String, onResult: (SignUpResponseModel) -> Unit) =
        run(mApiService.performSignUpRequest(text(code), text(firstName), text(lastName), text(password), text(email)),
            "emailRegUser/$email", onResult)

    fun requestResetPasswordCode(email: String, onResult: () -> Unit) =
        run(mApiService.requestResetPasswordCode(email), "passwordReset/$email") { onResult() }

    fun unSubscribe() {
        // clear() unsubscribes every pending request but leaves the composite usable for later
        // calls.
        mCompositeSubscription.clear()
    }

    /**
     * Each multipart field is sent as a plain-text body holding the value.
     */
    private fun text(value: String): RequestBody = RequestBody.create(MediaType.parse("text/plain"), value)

    private fun <T> run(request: Observable<T>, tag: String, onResult: (T) -> Unit) {
        mCompositeSubscription.add(request
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<T>() {
                override fun onCompleted() {}

                override fun onNext(t: T) {
                    onResult(t)
                }

                override fun onCustomError(e: Throwable) {
                    val uuid = UUID.randomUUID().toString()
                    onError(Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"))
                    Utils.sendExceptionDetailsToFirebase(e, uuid, tag)
                }

                override fun onNoNetworkConnection() {
                    onError("Connect to the internet")
                }
            }))
    }
}
