/*
 * Wraps four ApiService calls around device push setup, and each follows the same pattern: start
 * on the io scheduler, deliver on the main thread and report to a callback interface passed in
 * with that call rather than to a fixed presenter. Failures are recorded with FirebaseCrashlytics
 * and reported as a message plus a fresh random error id. Successes forward one value from the
 * response and then drop their own subscription from the shared composite. sendToken and
 * unregister also write the registered-device flag in PersistedPreferences, so that flag follows
 * the last outcome of those two calls. unSubscribe() cancels whatever is still held.
 */
package com.talnotec.app.main.livestream

import android.content.Context
import android.text.TextUtils
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.data.models.response.main.AppsVersionResponse
import com.talnotec.app.data.models.response.main.RegisterDeviceResponse
import com.talnotec.app.data.models.response.main.TestImplementationResponse
import com.talnotec.app.fcm.FirebaseProvider
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.network.ApiService
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.talnotec.app.utility.Utils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.UUID
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Registers and unregisters the push token, tests notifications and fetches release notes. Each
 * request sits in one shared composite until it succeeds.
 */
class FirebaseProviderImpl : FirebaseProvider {

    private val TAG = "FirebaseProviderImpl"
    private val mApiService: ApiService = TalnoTecApp.apiServiceInstance
    private val mCompositeSubscription = CompositeSubscription()

    override fun sendToken(token: String, network: String, context: Context, sendTokenDeviceStatus: SendTokenDeviceStatus) {
        // The device is marked registered before the request. Only onError resets the flag to false.
        // With no user hash nothing is sent, the flag is left as it is and the caller is told.
        if (TextUtils.isEmpty(AccountCredentials.getUserHash())) {
            sendTokenDeviceStatus.onSendTokenFailed("", "")
            return
        }
        PersistedPreferences.getInstance()
                .setDeviceRegisteredSuccessfully(context, true)

        // Declared lateinit so the observer's onNext can refer to the Subscription that
        // subscribe() returns. Kotlin throws UninitializedPropertyAccessException if it is read
        // before the assignment below completes.
        lateinit var subscription: Subscription
        subscription = mApiService
                .sendRegistrationToServer(token, network)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<RegisterDeviceResponse> {
                    override fun onCompleted() {
                        TalnoTecLogger.d(TAG, "sendToken onCompleted")
                    }

                    override fun onError(e: Throwable) {
                        PersistedPreferences.getInstance().setDeviceRegisteredSuccessfully(context, false)
                        val errorUuid = UUID.randomUUID().toString()
                        TalnoTecLogger.d(TAG, e.message)
                        // The exception goes to Crashlytics without a context string. The
                        // generated id goes only to errorMessageWithUuid and the callback.
                        FirebaseCrashlytics.getInstance().recordException(e)
                        sendTokenDeviceStatus.onSendTokenFailed(Utils.errorMessageWithUuid(e, errorUuid, "default_message_error_uuid"),errorUuid)
                    }

                    override fun onNext(registerDeviceResponse: RegisterDeviceResponse) {
                        // The response id is passed on through toString(), whatever its declared
                        // type.
                        sendTokenDeviceStatus.onSendTokenSuccess(registerDeviceResponse.id.toString())
                        // Only this request leaves the composite; others still running go on.
                        mCompositeSubscription.remove(subscription)
                    }
                })

        mCompositeSubscription.add(subscription)
    }

    override fun unregister(token: String, context: Context, unregisterDeviceStatus: UnregisterDeviceStatus) {
        lateinit var subscription: Subscription
        subscription = mApiService.requestDeviceUnregistration(token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<RegisterDeviceResponse> {
                    override fun onCompleted() {
                        TalnoTecLogger.d(TAG, "unregister onCompleted")
                    }

                    // A failed unregistration leaves the registered flag as it was, and only the
                    // success path below clears it.
                    override fun onError(e: Throwable) {
                        TalnoTecLogger.d(TAG, e.message)
                        val errorUuid = UUID.randomUUID().toString()
                        FirebaseCrashlytics.getInstance().recordException(e)
                        unregisterDeviceStatus.onUnregisterFailed(Utils.errorMessageWithUuid(e, errorUuid, "default_message_error_uuid"),errorUuid)
                    }

                    override fun onNext(registerDeviceResponse: RegisterDeviceResponse) {
                        // The flag is cleared before the callback is told, so the callback already
                        // sees the stored state as unregistered.
                        PersistedPreferences.getInstance().setDeviceRegisteredSuccessfully(context, false)
                        unregisterDeviceStatus.onUnregisterSuccess(registerDeviceResponse.id.toString())
                        mCompositeSubscription.remove(subscription)
                    }
                })

        mCompositeSubscription.add(subscription)
    }

    /**
     * Requests a test push for the given token, and on success hands over only the response's
     * message text.
     */
    override fun testNotifications(token: String, testNotificationsStatus: TestNotificationsStatus) {
        lateinit var subscription: Subscription
        subscription = mApiService
                .testNotifications(token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<TestImplementationResponse> {
                    override fun onCompleted() {
                        TalnoTecLogger.d(TAG, "test notification Completed")
                    }

                    override fun onError(e: Throwable) {
                        TalnoTecLogger.d(TAG, e.message)
                        val errorUuid = UUID.randomUUID().toString()
                        FirebaseCrashlytics.getInstance().recordException(e)
                        testNotificationsStatus.onTestNotificationsFailed(Utils.errorMessageWithUuid(e, errorUuid, "default_message_error_uuid"),errorUuid)
                    }

                    override fun onNext(testImplementationResponse: TestImplementationResponse) {
                        testNotificationsStatus.onTestNotificationsSuccess(testImplementationResponse.message)
                        mCompositeSubscription.remove(subscription)
                    }
                })

        mCompositeSubscription.add(subscription)
    }

    /**
     * Asks the server for the notes of the given version string. Each call adds its own
     * subscription, so overlapping calls report to their own callbacks independently.
     */
    override fun releaseNotes(appsVersion: String, appsVersionStatus: AppsVersionStatus) {
        lateinit var subscription: Subscription
        subscription = mApiService.appsVersion(appsVersion)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<AppsVersionResponse> {
                    override fun onCompleted() {
                        TalnoTecLogger.d(TAG, "fetching app's version completed")
                    }

                    override fun onError(e: Throwable) {
                        TalnoTecLogger.d(TAG, e.message)
                        val errorUuid = UUID.randomUUID().toString()
                        FirebaseCrashlytics.getInstance().recordException(e)
                        appsVersionStatus.onAppsVersionFailed(Utils.errorMessageWithUuid(e, errorUuid, "default_message_error_uuid"),errorUuid)
                    }

                    override fun onNext(appsVersionResponse: AppsVersionResponse) {
                        // The response's data list is copied into an Array<String> because
                        // onAppsVersionSuccess takes an array, and an empty list gives an empty
                        // array.
                        appsVersionStatus.onAppsVersionSuccess(appsVersionResponse.data.toTypedArray())
                        mCompositeSubscription.remove(subscription)
                    }
                })
        mCompositeSubscription.add(subscription)
    }

    /**
     * Unsubscribes every request still held in the composite and leaves the composite ready for
     * new calls.
     */
    override fun unSubscribe() {
        mCompositeSubscription.clear()
    }
}
