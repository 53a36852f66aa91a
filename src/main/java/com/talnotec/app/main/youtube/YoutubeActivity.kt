/*
 * Fills the activity with a WebView showing YouTube's embed page for the id in the intent, which
 * starts playing automatically; without an id the activity closes at once.
 */
package com.talnotec.app.main.youtube

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity

/** Plays the YouTube video of the "videoId" extra in its embedded web player. */
class YoutubeActivity : FragmentActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val videoId = intent.getStringExtra("videoId")
        if (videoId.isNullOrEmpty()) {
            finish()
            return
        }
        val webView = WebView(this)
        // The embedded player runs on JavaScript.
        webView.settings.javaScriptEnabled = true
        setContentView(webView)
        webView.loadUrl("https://www.youtube.com/embed/$videoId?autoplay=1")
    }
}
