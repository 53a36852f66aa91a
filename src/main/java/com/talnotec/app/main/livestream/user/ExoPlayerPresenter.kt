/*
 * Presenter contract for loading a stream and adding or removing the user as its viewer.
 */
package com.talnotec.app.main.livestream.user

import com.talnotec.app.network.OnRxPresenterListener

interface ExoPlayerPresenter : OnRxPresenterListener {
    fun startStream()
    fun setViewer(streamId : String)
    fun unsetViewer(streamId : String)
}
