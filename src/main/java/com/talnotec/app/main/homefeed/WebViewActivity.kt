/*
 * Shows the "url" extra in an embedded WebView, titled by the "title" extra. A button sends the
 * page that is currently open to the external browser through NavigationRouter.
 */
package com.talnotec.app.main.homefeed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.talnotec.app.databinding.FragmentWebViewBinding
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.navigation.NavigationRouter

/** A web page in the app ("url", "title"), with a way out to the external browser. */
class WebViewActivity : BaseActivity() {

    /**
     * A missing title gives an empty toolbar title.
     */
    override fun getToolbarTitle(): String = intent.getStringExtra("title") ?: ""

    override fun getNavigationDrawerItemId(): Int = -1

    override fun getChildFragmentTag(): String = WEB_VIEW_FRAGMENT_TAG

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFinishing) return
        // A missing url becomes an empty string rather than a null argument.
        addFragment(WebViewFragment.newInstance(intent.getStringExtra("url") ?: ""), childFragmentTag)
    }

    class WebViewFragment : Fragment() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val binding = FragmentWebViewBinding.inflate(inflater, container, false)
            // Falls back to an empty string when the argument is missing.
            val url = requireArguments().getString(ARG_URL, "")
            // JavaScript is switched on so script-driven pages work.
            binding.webView.settings.javaScriptEnabled = true
            binding.webView.webViewClient = object : WebViewClient() {
                // Hides the progress bar when a page finishes loading; later page loads do not
                // show it again.
                override fun onPageFinished(view: WebView?, loadedUrl: String?) {
                    binding.webViewProgress.visibility = View.GONE
                }
            }
            binding.webView.loadUrl(url)
            binding.openInBrowserButton.setOnClickListener {
                // Uses the page currently shown, which can differ from the start url after links
                // are followed, and falls back to the start url while the WebView has none.
                NavigationRouter.openUrlInExternalBrowser(binding.webView.url ?: url, requireContext())
            }
            return binding.root
        }

        companion object {
            private const val ARG_URL = "url"

            /**
             * The url goes in the arguments so it survives fragment recreation.
             */
            fun newInstance(url: String) = WebViewFragment().apply { arguments = Bundle().apply { putString(ARG_URL, url) } }
        }
    }
}
