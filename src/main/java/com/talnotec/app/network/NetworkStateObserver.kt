/*
 * Holds one default-network callback, registered while at least one listener exists and
 * unregistered when the last leaves; events are posted to the main thread before listeners hear of
 * them.
 */
package com.talnotec.app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper

/** Tells its listeners when the device goes on- or offline. */
class NetworkStateObserver(context: Context) {

    interface NetworkStateListener {
        fun onNetworkStateChanged(isConnected: Boolean)
    }

    private val connectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val listeners = mutableSetOf<NetworkStateListener>()
    private val handler = Handler(Looper.getMainLooper())

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = notifyListeners(true)
        // Losing one network still reports true if another is active.
        override fun onLost(network: Network) = notifyListeners(connectivityManager.activeNetwork != null)
    }

    private fun notifyListeners(connected: Boolean) {
        // Iterating a copy lets a listener unsubscribe from inside its callback.
        handler.post { listeners.toList().forEach { it.onNetworkStateChanged(connected) } }
    }

    fun subscribe(listener: NetworkStateListener) {
        // Registering only for the first listener keeps the callback from being registered twice,
        // which ConnectivityManager refuses.
        if (listeners.isEmpty()) connectivityManager.registerDefaultNetworkCallback(callback)
        listeners.add(listener)
    }

    fun unSubscribe(listener: NetworkStateListener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            connectivityManager.unregisterNetworkCallback(callback)
        }
    }
}
