/*
 * Fetches the app environment asynchronously through a callback and tells whether in-app purchases
 * are switched on.
 */
package com.talnotec.app.main.mainActivity

import android.content.Context
import com.talnotec.app.data.models.authentication.AppEnvironmentResponse

interface EnvironmentProvider {
    fun getAppEnvironment(appHash: String, callback: EnvironmentProviderResponse.Callback<AppEnvironmentResponse>)
    fun hasInAppEnabled(context: Context): Boolean
}
