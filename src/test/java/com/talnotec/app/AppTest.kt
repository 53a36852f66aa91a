package com.talnotec.app

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.MediaMetadata
import android.media.session.ISession
import android.media.session.ISessionCallback
import android.media.session.ISessionController
import android.media.session.ISessionManager
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.media.MediaBrowserServiceCompat
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.fcm.FCMDatabaseObserver
import com.talnotec.app.main.managers.LiveStreamManager
import com.talnotec.app.main.managers.WalletManager
import com.talnotec.app.main.wallbase.WallBaseProvider
import com.talnotec.app.music.MusicService
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.talnotec.stub.StubServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.time.Duration

/**
 * Base of every area's test: a fresh stub server per test (its URL in talnotec.server.url, which TalnoTecApp
 * reads on each apiServiceInstance access), an empty Realtime Database stand-in that receives the server's live
 * comments, and helpers to sign in, wait for Rx results and follow started activities.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppTest.SessionMediaController::class])
abstract class AppTest {

    protected lateinit var server: StubServer
    /** Held for the test: the framework's browser binder keeps only a weak reference to its service. */
    private lateinit var music: MusicService
    protected val app: TalnoTecApp get() = TalnoTecApp.getInstance()

    @Before
    fun startStubs() {
        server = StubServer()
        System.setProperty("talnotec.server.url", server.start())
        System.setProperty("talnotec.rtdb.file", "")
        resetStatic(FirebaseDatabase::class.java, "instance")
        resetStatic(FCMDatabaseObserver::class.java, "instance")
        WallBaseProvider.postsListHomeWall = MutableLiveData()
        WallBaseProvider.postsListFanWall = MutableLiveData()
        WallBaseProvider.postsListPremiumWall = MutableLiveData()
        LiveStreamManager.streamEnded(app)
        WalletManager.cleanup()
        // Robolectric binds no service by itself: hand the app's MediaBrowser its own MusicService, as a device would.
        relayMediaSessionCommands()
        music = Robolectric.setupService(MusicService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MusicService::class.java),
            music.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        server.onLiveComment = { comment ->
            FirebaseDatabase.getInstance().getReferenceFromUrl(LIVE_COMMENTS).push()
                .setValue(Gson().fromJson(comment, Map::class.java))
        }
    }

    @After
    fun stopStubs() {
        server.stop()
    }

    /**
     * Robolectric has no media session server (its sessions get inert binders), so controllers' transport
     * commands would go nowhere: a session's controller binder hands each command (play, playFromMediaId,
     * sendCommand...) to the session's callback as onXxx(package, pid, uid, ...), as the server does. It also
     * answers the session's last metadata to its controllers.
     */
    private fun relayMediaSessionCommands() {
        val manager = app.getSystemService(MediaSessionManager::class.java)
        val inert = ReflectionHelpers.getField<ISessionManager>(manager, "mService")
        ReflectionHelpers.setField(manager, "mService", relay(ISessionManager::class.java) { m, a ->
            val session = m.invoke(inert, *a)
            if (m.name != "createSession") return@relay session
            session as ISession
            val inertController = session.controller
            var metadata: MediaMetadata? = null
            val controller = relay(ISessionController::class.java) { c, ca ->
                val on = ISessionCallback::class.java.methods.firstOrNull {
                    it.name == "on" + c.name.replaceFirstChar(Char::uppercaseChar) && it.parameterCount == ca.size + 2
                }
                if (c.name == "getMetadata") metadata
                else if (on == null) c.invoke(inertController, *ca)
                else on.invoke(a[1], ca[0], Process.myPid(), Process.myUid(), *ca.drop(1).toTypedArray())
            }
            relay(ISession::class.java) { s, sa ->
                if (s.name == "setMetadata") metadata = sa[0] as MediaMetadata?
                if (s.name == "getController") controller else s.invoke(session, *sa)
            }
        })
    }

    /** Robolectric's MediaController answers metadata of its own: this one asks its session, as on a device. */
    @Implements(MediaController::class)
    class SessionMediaController : ShadowMediaController() {
        @RealObject private lateinit var controller: MediaController

        @Implementation
        override fun getMetadata(): MediaMetadata? = controller.sessionToken.binder.metadata
    }

    private fun <T> relay(type: Class<T>, handle: (Method, Array<Any?>) -> Any?): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { self, m, a ->
            when {
                m.declaringClass != Any::class.java -> handle(m, a ?: emptyArray())
                m.name == "equals" -> self === a[0]
                m.name == "hashCode" -> System.identityHashCode(self)
                else -> type.name
            }
        })

    private fun resetStatic(cls: Class<*>, field: String) =
        cls.getDeclaredField(field).apply { isAccessible = true }.set(null, null)

    /** Signs a seeded user in as the login does: stores the hash user/authenticate issues, then the user/authorise details. */
    protected fun signIn(email: String = FAN) {
        AccountCredentials.persistUserHash(app, server.hashFor(email))
        val details = TalnoTecApp.apiServiceInstance.requestAuthorisation().toBlocking().first()
        PersistedPreferences.getInstance().persistUserDetails(app, details)
    }

    /** Writes a value into the Realtime Database stand-in, e.g. rtdb(STREAM, mapOf("id" to 7, "startTs" to ts)). */
    protected fun rtdb(url: String, value: Any?) = FirebaseDatabase.getInstance().getReferenceFromUrl(url).setValue(value)

    /** Runs what is due on the main looper (Rx results posted from io threads, listeners). */
    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the main looper run (advancing its clock) until [condition] holds; fails after [timeoutMs]. */
    protected fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("Condition not met within $timeoutMs ms")
            Thread.sleep(10)
        }
    }

    /** Starts an activity, or the next one the app started, and brings it to resumed. */
    protected fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup().get()

    /** Waits until the app starts an activity, then launches that intent. */
    protected fun followStarted(timeoutMs: Long = 10_000): Activity {
        var next: Intent? = null
        waitFor(timeoutMs) { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(next!!.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, next).setup().get()
    }

    /** Waits until the app starts an activity of [cls] (skipping others) and returns that intent. */
    protected fun started(cls: Class<*>): Intent {
        var found: Intent? = null
        waitFor {
            generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
                ?.also { found = it } != null
        }
        return found!!
    }

    /** The back stack: opening an activity stops the one in front, or ends it when it is finishing. */
    protected val opened = ArrayDeque<ActivityController<out Activity>>()

    /**
     * Opens [intent] on the back stack. As on a device, CLEAR_TOP or a singleTask launch mode brings an activity
     * already in the stack back and ends those above it; it takes the intent in onNewIntent, unless it is a standard
     * one started without SINGLE_TOP, which is ended and made anew.
     */
    protected fun open(intent: Intent): Activity {
        val mode = app.packageManager.getActivityInfo(intent.component!!, 0).launchMode
        val at = opened.indexOfLast { it.get().componentName == intent.component && !it.get().isFinishing }
        val clear = at >= 0 && (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TASK)
        val reuse = clear && (mode != ActivityInfo.LAUNCH_MULTIPLE || intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0)
        val onTop = reuse && at == opened.lastIndex
        opened.lastOrNull()?.let { if (onTop) it.pause() else it.pause().stop() }
        if (clear) while (opened.size > at + (if (reuse) 1 else 0)) opened.removeLast().destroy()
        else if (opened.lastOrNull()?.get()?.isFinishing == true) opened.removeLast().destroy()
        if (reuse) return opened.last().apply { if (!onTop) restart() }.newIntent(intent).resume().get()
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().also { opened.addLast(it) }.get()
    }

    /** The activity in front has finished: it gives way to the one below, which comes back as on a device. */
    protected fun giveWay(): Activity {
        opened.removeLast().pause().stop().destroy()
        while (opened.size > 1 && opened.last().get().isFinishing) opened.removeLast().destroy()
        return opened.last().restart().resume().get()
    }

    /** Waits until a row of [list] shows [text], then clicks that row. */
    protected fun clickItem(list: RecyclerView, text: String) {
        waitFor { (0 until list.childCount).any { text in visibleTexts(list.getChildAt(it)) } }
        (0 until list.childCount).map { list.getChildAt(it) }.first { text in visibleTexts(it) }.performClick()
    }

    /** The texts of the shown TextViews (buttons, edit texts included) of an activity. */
    protected fun texts(activity: Activity): List<String> = visibleTexts(activity.window.decorView)

    companion object {
        const val ARTIST = "artist@talnotec.test"
        const val FAN = "fan@talnotec.test"
        const val FREE = "free@talnotec.test"
        const val STREAM = "https://realtime-db.example/246/stream"
        const val LIVE_COMMENTS = "https://realtime-db.example/246/live_video/comments"

        /** With [hints], an empty field shows as its [hint]. */
        fun visibleTexts(view: View, hints: Boolean = false): List<String> = when {
            !view.isShown -> emptyList()
            view is TextView -> listOf(if (hints && view.text.isEmpty() && view.hint != null) "[${view.hint}]" else view.text.toString())
                .filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it), hints) }
            else -> emptyList()
        }
    }
}
