/*
 * Sends profile saves, deletion requests and username checks through the API service, and routes
 * each answer to the matching view callback. Every request goes through run, which subscribes on
 * the io scheduler, observes on the main thread and collects the subscription so that unSubscribe
 * can cancel all pending requests.
 */
package com.talnotec.app.main.settings

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.network.CustomObserver
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import java.io.File

/** Runs the profile requests on the io scheduler and reports to the view on the main thread. */
class UserSettingsPresenterImpl(private val view: UserSettingsView) : UserSettingsPresenter {

    private val apiService = TalnoTecApp.apiServiceInstance
    private val subscriptions = CompositeSubscription()

    override fun updateUser(userId: String?, firstName: String, lastName: String, username: String, avatar: File?, about: String) {
        // Without a new avatar an empty avatar part is still sent, so the multipart request always
        // has the same fields.
        val avatarPart = if (avatar != null)
            MultipartBody.Part.createFormData("avatar", avatar.name, RequestBody.create(MediaType.parse("image/*"), avatar))
        else MultipartBody.Part.createFormData("avatar", "")
        view.showLoading()
        // Each text field goes as a plain-text part after the account's user hash; a null user id
        // becomes an empty string.
        run(apiService.modifyUser(text(AccountCredentials.getUserHash()), text(userId ?: ""), text(firstName),
            text(lastName), text(username), avatarPart, text(about))) { view.onUserModified(it) }
    }

    override fun deleteUser(userId: String?) {
        view.showLoading()
        run(apiService.deleteUser(text(AccountCredentials.getUserHash()), text(userId ?: ""))) { view.onUserDeleted(it) }
    }

    override fun isUsernameValid(username: String) {
        // Unlike save and delete, this check shows no loader.
        run(apiService.isUsernameValid(username)) { view.onValidateUserName(it) }
    }

    override fun unSubscribe() {
        subscriptions.clear()
    }

    private fun text(value: String): RequestBody = RequestBody.create(MediaType.parse("text/plain"), value)

    /**
     * Hides the loader before passing the result to onResult, through which the caller chooses the
     * view callback that receives it.
     */
    private fun <T> run(request: Observable<T>, onResult: (T) -> Unit) {
        subscriptions.add(request
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<T>() {
                override fun onNext(result: T) {
                    view.hideLoading()
                    onResult(result)
                }

                override fun onCompleted() {}

                override fun onCustomError(e: Throwable) {
                    view.onError(e)
                }

                override fun onNoNetworkConnection() {
                    view.hideLoading()
                    view.onNoNetwork()
                }
            }))
    }
}
