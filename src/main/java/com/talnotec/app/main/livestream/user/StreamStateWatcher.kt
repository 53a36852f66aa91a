package com.talnotec.app.main.livestream.user

import android.util.Log
import com.talnotec.app.fcm.LiveStreamTimestampListener
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.mainActivity.LiveStreamTimestampCallback

/** A screen that shows the live stream state and reloads it from the server on a "live" push. */
interface StreamStateWatcher {
    fun isCountDownStarted(): Boolean

    val streamStateLoaded: () -> Unit
        get() = {}

    val streamStateLoadFailed: (Throwable?) -> Unit
        get() = { Log.e("StreamStateWatcher", "stream state not loaded", it) }

    fun streamStateHandler(activity: BaseActivity): LiveStreamTimestampListener =
        LiveStreamTimestampCallback(activity)
}
