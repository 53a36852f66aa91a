/*
 * Plays one video URL, passed in by intent, inside a PlayerFragment and acts on the player's
 * callbacks: completion closes the screen, an error shows a dialog whose dismissal closes it, and
 * the other playback events are ignored. The fragment is created once in onCreate and added to the
 * content container with a fade.
 */
package com.talnotec.app.main.livestream.player

import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import com.talnotec.app.R
import com.talnotec.app.dialogs.ErrorDialog
import com.talnotec.exoplayer.interfaces.PlayerCallback
import com.talnotec.exoplayer.ui.PlayerFragment

class VodPlayerActivity : FragmentActivity(), PlayerCallback {

    /**
     * Assigned only when the intent carries the URL extra.
     */
    private lateinit var playerFragment: PlayerFragment

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        val urlToPlay = intent.getStringExtra("url_to_play")
        // Without the extra no fragment is added and the container stays empty.
        if (urlToPlay != null) {
            playerFragment = PlayerFragment.newInstance(urlToPlay)
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.add(R.id.content_container, playerFragment, "player_fragment_tag")
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            fragmentTransaction.commit()
        }
    }

    override fun onVideoCompleted() {
        finish()
    }

    override fun onVideoError(exception: Exception?) {
        try {
            val dialog = ErrorDialog.newInstance(this)
            dialog.show()
            dialog.setErrorMessage("Can't play this video\n")
            // Closing the error dialog also closes the player screen.
            dialog.setOnDismissListener { finish() }
        } catch (inflateException: Exception) {
            // Failures building or showing the dialog are only logged, and only when they carry a
            // message.
            inflateException.message?.let { Log.e("Error dialog", it) }
        }
    }

    /**
     * The remaining playback events need no handling on this screen.
     */
    override fun onVideoResume() {
    }

    override fun onVideoPlay() {
    }

    override fun onVideoIdle() {
    }

    override fun onVideoPause() {
    }

    override fun onVideoSizeChanged(width: Int, height: Int) {
    }
}
