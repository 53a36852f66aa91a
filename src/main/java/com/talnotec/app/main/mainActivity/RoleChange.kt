package com.talnotec.app.main.mainActivity

import android.content.Context
import android.content.Intent
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.authentication.ui.splashscreen.SplashScreenActivity

/** Extra of the role broadcasts: the user's new role id. */
const val EXTRA_ROLE_ID = "role_id"

fun onRoleIdUpgradeCoroutine(intent: Intent, activity: BaseActivity) {
    activity.showHeaderRoleChangeDialog(true, intent.getStringExtra(EXTRA_ROLE_ID) ?: "", activity)
}

fun onRoleIdDowngradeCoroutine(intent: Intent, activity: BaseActivity) {
    activity.showHeaderRoleChangeDialog(false, intent.getStringExtra(EXTRA_ROLE_ID) ?: "", activity)
}

/** Reloads the app from the splash screen, which authorises the user with the new role. */
fun onRoleIdChangedUnregistered() {
    val context = TalnoTecApp.CurrentContext
    context.startActivity(Intent(context, SplashScreenActivity::class.java)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
}

/** Announces a role that the server changed since the last authorisation (up- or downgrade). */
fun notifyRoleIdChange(context: Context, previousRoleId: String?, roleId: String?) {
    val previous = previousRoleId?.toIntOrNull() ?: return
    val current = roleId?.toIntOrNull() ?: return
    if (previous == current) return
    val action = if (current > previous) "role_id_changed_account_upgraded" else "role_id_changed_account_downgraded"
    context.sendBroadcast(Intent(action).setPackage(context.packageName).putExtra(EXTRA_ROLE_ID, roleId))
}
