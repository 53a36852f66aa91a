/*
 * Hosts a single MusicAlbumFragment for one album. onCreate reads the album id from the launching
 * intent, hands it to the fragment as an argument and adds the fragment under the fixed tag. The
 * activity then forwards media-service connect and disconnect events from BaseActivity to that
 * fragment.
 */
package com.talnotec.app.main.music.singlealbum

import android.os.Bundle
import com.talnotec.app.R
import com.talnotec.app.main.mainActivity.BaseActivity
import java.util.Locale

class MusicAlbumActivity : BaseActivity() {
    lateinit var musicAlbumFragment: MusicAlbumFragment

    override fun getToolbarTitle(): String {
        return resources.getString(R.string.item_music).uppercase(Locale.getDefault())
    }

    override fun getChildFragmentTag(): String {
        return MUSIC_ALBUM_FRAGMENT_TAG
    }

    override fun getNavigationDrawerItemId(): Int {
        return 7
    }

    override fun shouldDisplayMusicGif(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives album id 0, which is passed on unchanged.
        val albumId = intent.getIntExtra("album_id", 0)
        val musicAlbumFragmentBundle = Bundle()
        musicAlbumFragmentBundle.putSerializable("album_id", albumId)
        musicAlbumFragment = MusicAlbumFragment()
        musicAlbumFragment.arguments = musicAlbumFragmentBundle
        addFragment(musicAlbumFragment, childFragmentTag)
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        // musicAlbumFragment is lateinit, so this relies on onCreate having run before the service
        // connects.
        musicAlbumFragment.onConnected()
    }

    override fun onServiceDisconnected() {
        super.onServiceDisconnected()
        musicAlbumFragment.onDisconnected()
    }
}
