/*
 * Callback for device unregistration: failure gets a message and error id, success the response
 * id.
 */
package com.talnotec.app.main.livestream

import com.talnotec.app.network.NoNetworkObserver

interface UnregisterDeviceStatus : NoNetworkObserver {
    override fun onNoNetworkConnection()

    fun onUnregisterFailed(message: String,uuid:String)

    fun onUnregisterSuccess(responseContent: String)
}
