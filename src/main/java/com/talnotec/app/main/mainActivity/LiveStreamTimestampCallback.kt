/*
 * Relays the realtime database stream state to LiveStreamManager and to the activity's banner;
 * read errors are only logged.
 */
package com.talnotec.app.main.mainActivity

import android.util.Log
import com.talnotec.app.fcm.LiveStreamTimestampListener
import com.talnotec.app.main.managers.LiveStreamManager

/** Turns the realtime database stream state into the live banner of [activity]. */
class LiveStreamTimestampCallback(private val activity: BaseActivity) : LiveStreamTimestampListener {

    override fun onLiveStreamEnded() {
        LiveStreamManager.streamEnded(activity)
        // Marked ended only after the manager has dropped its countdown, and then the banner is
        // hidden.
        activity.liveStreamEnded = true
        activity.hideLiveStreamBanner()
    }

    override fun onLiveStreamTimestampChanged(startTimestamp: Long) {
        activity.liveStreamEnded = false
        // The ended flag is cleared first, then the manager restarts its countdown to
        // startTimestamp before the activity redraws its status.
        LiveStreamManager.streamScheduled(activity, startTimestamp)
        activity.handleStreamStatus()
    }

    override fun onReadError(exception: Exception) {
        Log.e("LiveStreamTimestamp", "stream status read failed", exception)
    }
}
