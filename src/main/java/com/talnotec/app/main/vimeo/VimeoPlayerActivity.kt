/*
 * Plays a video full screen in a web view on Vimeo's embed player, taking the video id from the
 * last path segment of the url extra; without an id, the activity closes at once.
 */
package com.talnotec.app.main.vimeo

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity

/** Plays the Vimeo video of the "url" extra in Vimeo's embedded web player. */
class VimeoPlayerActivity : FragmentActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val videoId = intent.getStringExtra("url")?.let { Uri.parse(it).lastPathSegment }
        if (videoId.isNullOrEmpty()) {
            finish()
            return
        }
        val webView = WebView(this)
        // The embedded player needs JavaScript.
        webView.settings.javaScriptEnabled = true
        setContentView(webView)
        webView.loadUrl("https://player.vimeo.com/video/$videoId?autoplay=1")
    }
}
