/*
 * Funnels activity and fragment callers into one helper that passes the address and title to
 * NavigationRouter.
 */
package com.talnotec.app.utility

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.talnotec.app.main.navigation.NavigationRouter

/** Opens [url] in the app's web page screen (WebViewActivity) titled [title]. */
fun presentChrome(activity: FragmentActivity, title: String, url: String) = open(activity, title, url)

/**
 * requireContext throws when the fragment is not attached.
 */
fun presentChrome(fragment: Fragment, title: String, url: String) = open(fragment.requireContext(), title, url)

private fun open(context: Context, title: String, url: String) {
    NavigationRouter.openWebViewActivity(url, title, context)
}
