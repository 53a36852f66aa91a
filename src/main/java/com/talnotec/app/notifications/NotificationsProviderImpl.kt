/*
 * Sends a notification-viewed request on an IO thread and hands the outcome to the optional
 * callback on the main thread, the response first or the error second.
 */
package com.talnotec.app.notifications

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.main.ViewAssetNotification
import com.talnotec.app.main.notifications.NotificationsProvider
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class NotificationsProviderImpl : NotificationsProvider {

    private val compositeSubscription = CompositeSubscription()

    override fun viewNotification(id: Int, callback: ((ViewAssetNotification?, Throwable?) -> Unit)?) {
        compositeSubscription.add(TalnoTecApp.apiServiceInstance.viewNotification(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback?.invoke(it, null) }, { callback?.invoke(null, it) }))
    }

    override fun unSubscribe() {
        // clear cancels pending calls yet leaves the composite usable, so later calls still run.
        compositeSubscription.clear()
    }
}
