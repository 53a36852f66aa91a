/*
 * Subclasses get network changes only while resumed: onResume creates one NetworkStateObserver on
 * first use and subscribes a listener that sends each change to onNetworkAlive or onNetworkDown,
 * and onPause unsubscribes that listener.
 */
package com.talnotec.app.common

import androidx.fragment.app.Fragment
import com.talnotec.app.network.NetworkStateObserver

/** Base of the app's screen fragments: a deep-link asset id and network up/down callbacks. */
open class BaseFragment : Fragment() {

    private var networkObserver: NetworkStateObserver? = null
    private val networkListener = object : NetworkStateObserver.NetworkStateListener {
        override fun onNetworkStateChanged(isConnected: Boolean) {
            if (isConnected) onNetworkAlive() else onNetworkDown()
        }
    }

    open fun handleAssetId(assetId: String) {}

    open fun onNetworkAlive() {}

    open fun onNetworkDown() {}

    override fun onResume() {
        super.onResume()
        // Reused across resumes, so the listener unsubscribed in onPause is removed from the same
        // observer.
        networkObserver = networkObserver ?: NetworkStateObserver(requireContext())
        networkObserver?.subscribe(networkListener)
    }

    override fun onPause() {
        super.onPause()
        networkObserver?.unSubscribe(networkListener)
    }
}
