/*
 * Connects to the given media browser service and, once connected, builds a MediaControllerCompat
 * from the service's session token. Controller callbacks are kept in a list, so they can be
 * subscribed before connecting and are registered again on each new controller. Until onConnected,
 * metadata, playback state and controls are null and commands do nothing.
 */
package com.talnotec.app.music

import android.content.ComponentName
import android.content.Context
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat

/**
 * A connection to the music service: a MediaBrowserCompat while connected, and a media controller
 * over the service's session that the subscribed callbacks are registered on.
 */
class MediaBrowserConnection(
    private val context: Context,
    private val serviceClass: Class<out MediaBrowserServiceCompat>
) {

    interface ConnectionCallback {
        fun onConnected()
        fun onDisconnected()
    }

    private var connectionCallback: ConnectionCallback? = null
    private var mediaBrowser: MediaBrowserCompat? = null
    private var mediaController: MediaControllerCompat? = null
    private val controllerCallbacks = mutableListOf<MediaControllerCompat.Callback>()

    val metaData: MediaMetadataCompat?
        get() = mediaController?.metadata

    val playbackState: PlaybackStateCompat?
        get() = mediaController?.playbackState

    fun setConnectionCallback(callback: ConnectionCallback) {
        connectionCallback = callback
    }

    fun connect() {
        // A browser that exists, connected or still connecting, makes connect do nothing.
        if (mediaBrowser != null) return
        mediaBrowser = MediaBrowserCompat(
            context, ComponentName(context, serviceClass), browserCallback, null
        ).also { it.connect() }
    }

    fun disconnect() {
        val browser = mediaBrowser ?: return
        // Callbacks leave the old controller but stay listed, so the next connection registers
        // them again.
        controllerCallbacks.forEach { mediaController?.unregisterCallback(it) }
        mediaController = null
        mediaBrowser = null
        browser.disconnect()
        connectionCallback?.onDisconnected()
    }

    fun subscribe(callback: MediaControllerCompat.Callback) {
        // The list holds each callback once; a live controller registers it immediately.
        if (!controllerCallbacks.contains(callback)) controllerCallbacks.add(callback)
        mediaController?.registerCallback(callback)
    }

    fun unSubscribe(callback: MediaControllerCompat.Callback) {
        controllerCallbacks.remove(callback)
        mediaController?.unregisterCallback(callback)
    }

    /** Loads the tracks of an album (its id is the parent id) through the service. */
    fun subscribeToAlbum(albumId: String, callback: MediaBrowserCompat.SubscriptionCallback) {
        // Dropped when not connected, so a call before onConnected has no effect.
        mediaBrowser?.takeIf { it.isConnected }?.subscribe(albumId, callback)
    }

    fun unsubscribeFromAlbum(albumId: String) {
        mediaBrowser?.takeIf { it.isConnected }?.unsubscribe(albumId)
    }

    fun controls(): MediaControllerCompat.TransportControls? = mediaController?.transportControls

    fun sendCommand(command: String) {
        mediaController?.sendCommand(command, null, null)
    }

    private val browserCallback = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            val browser = mediaBrowser ?: return
            // The session token is only available while connected, which is why the controller is
            // built here.
            mediaController = MediaControllerCompat(context, browser.sessionToken)
            controllerCallbacks.forEach { mediaController?.registerCallback(it) }
            connectionCallback?.onConnected()
        }

        override fun onConnectionSuspended() {
            // Suspension drops the controller but keeps the browser, so connect stays a no-op
            // until disconnect clears it.
            mediaController = null
            connectionCallback?.onDisconnected()
        }

        override fun onConnectionFailed() {
            // Clearing the browser lets a later connect try again.
            mediaBrowser = null
            connectionCallback?.onDisconnected()
        }
    }
}
