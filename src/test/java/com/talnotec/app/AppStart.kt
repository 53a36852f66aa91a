package com.talnotec.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.talnotec.app.authentication.ui.splashscreen.SplashScreenActivity
import com.talnotec.app.fcm.TalnoTecFirebaseMessagingService
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration

/**
 * Starts the app (not a test; run with -Dtest=AppStart): the stub server on a free port, the launcher activity
 * under Robolectric, then every activity the app opens, printing each one's visible texts and saving a PNG of it
 * under target/start/. -Dstart.steps="type:email_text=fan@talnotec.test,type:password_text=fan12345,click:log_in_button"
 * acts on the screen in front (view id names; tap:Text clicks the view with that text, such as a drawer item, or the
 * list row showing it; back) when the app stops opening activities on its own; a finished screen gives way to the one
 * below it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {

    private val out = File("target/start").apply { mkdirs() }
    private val transcript = StringBuilder()

    @Test
    fun start() {
        System.setProperty("talnotec.rtdb.file", System.getProperty("start.rtdb", "stubs/rtdb.json"))
        // Robolectric's media player plays only what it is told of: every track is three minutes long.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(180_000, 0) }
        say("Stub server: ${server.baseUrl} (accounts in stubs/server/seed.json)")
        // On a device FCM starts the messaging service (which makes the push channel) with the first token; no Play services here.
        Robolectric.setupService(TalnoTecFirebaseMessagingService::class.java)
        var current: Activity = open(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashScreenActivity::class.java))
        var shown = 1
        show(current, shown)
        val steps = System.getProperty("start.steps", "").split(',').filter { it.isNotBlank() }.toMutableList()
        try {
            repeat(20 + steps.size) {
                val next = nextStarted()
                if (next != null && next.component == null) {
                    say("-- leaves the app: $next")
                } else if (next != null) {
                    current = open(next)
                    show(current, ++shown)
                } else if (current.isFinishing && opened.size > 1) {
                    current = giveWay()
                    show(current, ++shown)
                } else if (steps.isNotEmpty()) {
                    step(current, steps.removeAt(0))
                } else return
            }
        } finally {
            File(out, "transcript.txt").writeText(transcript.toString())
        }
    }

    private fun nextStarted(): Intent? {
        repeat(80) {
            shadowOf(app).nextStartedActivity?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        return null
    }

    private fun step(activity: Activity, step: String) {
        val (action, arg) = step.split(':', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        if (action == "back") {
            activity.onBackPressed()
            return say("-- back")
        }
        val idName = arg.substringBefore('=')
        val id = activity.resources.getIdentifier(idName.replace(Regex("([a-z])([A-Z])"), "$1_$2").lowercase(), "id", activity.packageName)
        val view = (if (action == "tap") withText(activity.window.decorView, arg) else activity.findViewById<View>(id))
            ?: throw AssertionError("No view '$idName' on ${activity.javaClass.simpleName}")
        when (action) {
            "type" -> (view as TextView).text = arg.substringAfter('=')
            "click" -> view.performClick()
            "tap" -> (generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable } ?: view).performClick()
            else -> throw AssertionError("Unknown step $step (type:id=text, click:id, tap:text or back)")
        }
        settle()
        say("-- $step: ${visibleTexts(activity.window.decorView).joinToString(" | ")}")
    }

    private fun withText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { withText(view.getChildAt(it), text) }
        else -> null
    }

    private fun settle() = repeat(30) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }

    private fun show(activity: Activity, n: Int) {
        settle()
        say("== ${activity.javaClass.simpleName}: ${visibleTexts(activity.window.decorView, hints = true).joinToString(" | ")}")
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(out, "%02d-%s.png".format(n, activity.javaClass.simpleName))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        say("   screenshot: $png")
    }

    private fun say(line: String) {
        println(line)
        transcript.appendLine(line)
    }
}
