/*
 * Builds a plain-text ACTION_SEND intent and shows it through the system chooser. The app link is
 * the universal links host over https, and a post link adds /wall/post/ and the post id.
 */
package com.talnotec.app.utility.sharing

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.talnotec.app.R

/** Opens the system share sheet for the app's link or a post's link. */
object ShareManager {

    fun shareApp(context: Context) {
        val link = "https://" + context.getString(R.string.universal_links_host)
        share(context, context.getString(R.string.share_app_text, context.getString(R.string.app_name), link))
    }

    fun sharePost(activity: FragmentActivity, postId: String) {
        share(activity, "https://" + activity.getString(R.string.universal_links_host) + "/wall/post/" + postId)
    }

    private fun share(context: Context, text: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        val chooser = Intent.createChooser(send, null)
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, else
        // startActivity throws.
        if (context !is android.app.Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }
}
