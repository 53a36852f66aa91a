package com.talnotec.app.account

import android.content.Context
import com.talnotec.app.TalnoTecApp

/** The signed-in user's hash, kept in SharedPreferences. */
object AccountCredentials {

    private const val PREFERENCES = "account_credentials"
    private const val KEY_USER_HASH = "user_hash"

    /** The stored hash, null when signed out. */
    @get:JvmName("storedUserHash")
    val userHash: String?
        get() = preferences(TalnoTecApp.getInstance()).getString(KEY_USER_HASH, null)

    /** The stored hash, "" when signed out. */
    fun getUserHash(): String = userHash ?: ""

    fun persistUserHash(context: Context, userHash: String) {
        preferences(context).edit().putString(KEY_USER_HASH, userHash).apply()
    }

    fun clearAccountCredentials(context: Context) {
        preferences(context).edit().remove(KEY_USER_HASH).apply()
    }

    private fun preferences(context: Context) =
        context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
}
