package com.talnotec.app.data.models.response.homefeed

import android.content.Context
import androidx.core.content.ContextCompat
import com.talnotec.app.R

/** Author of a post or comment, and a mentionable user (Gson). */
class User(
    var id: String = "",
    var username: String = "",
    var avatarUrl: String? = null,
    var about: String? = null,
    var color: String = "",
    var roleId: String = "",
    var roleLabel: String = "",
    var isBlocked: Boolean = false,
) {
    fun setIsBlocked(blocked: Boolean) {
        isBlocked = blocked
    }

    companion object {
        /** Colour of a role: fans ("0", "1") primary, artists and staff accent; dark variant when asked. */
        fun userTypeColor(roleId: String?, context: Context?, dark: Boolean): Int {
            if (context == null) return 0
            val res = when {
                roleId == null || roleId == "0" || roleId == "1" -> if (dark) R.color.colorPrimaryDark else R.color.colorPrimary
                else -> R.color.colorAccent
            }
            return ContextCompat.getColor(context, res)
        }
    }
}
