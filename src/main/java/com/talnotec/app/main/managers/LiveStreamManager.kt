package com.talnotec.app.main.managers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.talnotec.app.data.models.authentication.AppEnvironment
import com.talnotec.app.data.models.response.live.AlreadyInitiatedStreamResponse
import com.talnotec.app.fcm.LiveStreamTimestampListener
import com.talnotec.app.main.common.ProviderResponse
import com.talnotec.app.main.livestream.user.ExoPlayerProviderImpl

/**
 * App-wide live stream state: the app environment, the countdown to a scheduled stream and whether
 * the stream is broadcasting. Countdown ticks (1000) and the start of the broadcast (1002) go out as
 * the local broadcast "broadcast_aplication_data".
 */
object LiveStreamManager {

    var appEnvironment: AppEnvironment? = null
    var broadcastingNow = false
        private set
    var countDownMinutes = 0L
        private set
    var countDownSeconds = 0L
        private set

    /** Start of the known stream in epoch seconds, 0 when there is none. */
    private var startTimestamp = 0L
    private var timer: CountDownTimer? = null
    private var owner: Activity? = null

    fun isCounting(): Boolean = timer != null

    /** A stream starting at [startTs] (epoch seconds) is known: count down to it, or it is live. */
    fun streamScheduled(context: Context, startTs: Long) {
        timer?.cancel()
        timer = null
        startTimestamp = startTs
        broadcastingNow = false
        resumeCountdownIfNeeded(context)
    }

    fun streamEnded(context: Context) {
        timer?.cancel()
        timer = null
        startTimestamp = 0L
        broadcastingNow = false
    }

    fun resumeCountdownIfNeeded(context: Context) {
        if (context is Activity) owner = context
        if (startTimestamp == 0L || timer != null || broadcastingNow) return
        val left = startTimestamp * 1000 - System.currentTimeMillis()
        if (left <= 0) {
            startBroadcasting(context)
            return
        }
        setTimeLeft(left)
        val appContext = context.applicationContext
        timer = object : CountDownTimer(left, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                setTimeLeft(millisUntilFinished)
                send(appContext, 1000, Bundle().apply {
                    putLong("extra_minutes", countDownMinutes)
                    putLong("extra_seconds", countDownSeconds)
                })
            }

            override fun onFinish() {
                timer = null
                startBroadcasting(appContext)
            }
        }.start()
    }

    /** Stops the ticking when the screen that runs it stops, or when null is given. */
    fun pauseCountdownIfNeeded(activity: Activity?) {
        if (activity != null && activity !== owner) return
        timer?.cancel()
        timer = null
        owner = null
    }

    /** Reloads the stream state from the server (live/getInitStream) into [handler]. */
    fun getInitStreamState(
        loaded: () -> Unit,
        failed: (Throwable?) -> Unit,
        handler: LiveStreamTimestampListener
    ) {
        ExoPlayerProviderImpl().getInitStream(object : ProviderResponse.ActionCallback<AlreadyInitiatedStreamResponse>() {
            override fun onResult(result: AlreadyInitiatedStreamResponse) {
                val stream = result.data
                if (stream == null) handler.onLiveStreamEnded()
                else handler.onLiveStreamTimestampChanged(stream.startTs)
                loaded()
            }

            override fun onError(e: Throwable?, message: String?) = failed(e)

            override fun onNoNetwork() = failed(null)
        })
    }

    private fun setTimeLeft(millis: Long) {
        val totalSeconds = millis / 1000
        countDownMinutes = totalSeconds / 60
        countDownSeconds = totalSeconds % 60
    }

    private fun startBroadcasting(context: Context) {
        broadcastingNow = true
        send(context, 1002, null)
    }

    private fun send(context: Context, command: Int, bundle: Bundle?) {
        val intent = Intent("broadcast_aplication_data").putExtra("extra_command", command)
        bundle?.let { intent.putExtra("extra_service_bundle", it) }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
}
