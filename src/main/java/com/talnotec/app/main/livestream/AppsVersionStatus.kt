/*
 * Callback for release notes: failure gets a message and error id, success the response strings.
 */
package com.talnotec.app.main.livestream

import com.talnotec.app.network.NoNetworkObserver

interface AppsVersionStatus : NoNetworkObserver {
    override fun onNoNetworkConnection()

    fun onAppsVersionFailed(message: String,uuid:String)

    fun onAppsVersionSuccess(responseContent: Array<String>)
}
