/*
 * Lets a receiver react when a request fails for lack of network.
 */
package com.talnotec.app.network

interface NoNetworkObserver {
    fun onNoNetworkConnection()
}
