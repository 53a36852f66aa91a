package com.talnotec.app.main.notifications

import com.talnotec.app.data.models.response.main.ViewAssetNotification
import com.talnotec.app.network.OnRxPresenterListener

interface NotificationsProvider : OnRxPresenterListener {
    /** Marks notification [id] viewed (main/viewNotification); [callback] gets the answer, null to ignore it. */
    fun viewNotification(id: Int, callback: ((ViewAssetNotification?, Throwable?) -> Unit)?)
}
