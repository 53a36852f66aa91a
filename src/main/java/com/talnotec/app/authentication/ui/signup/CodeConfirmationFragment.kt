/*
 * Shows the screen telling the user that a confirmation email was sent, with one button to
 * continue the sign-up flow and one to open an email app. Continue asks the hosting activity, used
 * as a SlidingManager, to slide to the next page. Open email finds the apps that handle a mailto
 * link and offers them in a chooser, with a fallback chooser when none are found. After a short
 * delay, the open-email button is sized to match the continue button.
 */
package com.talnotec.app.authentication.ui.signup

import android.content.Intent
import android.content.pm.LabeledIntent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.talnotec.app.authentication.managers.SlidingManager
import com.talnotec.app.authentication.ui.pager.ViewPagerActivity
import com.talnotec.app.databinding.FragmentEmailCodeConfirmationBinding
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.utility.FontHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic

/**
 * Simple fragment for confirmation that email was sent
 */

class CodeConfirmationFragment : Fragment() {

    /**
     * Assigned in onCreateView. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentEmailCodeConfirmationBinding

    private var slidingManager: SlidingManager? = null

    private val TAG = CodeConfirmationFragment::class.java.simpleName

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        binding = FragmentEmailCodeConfirmationBinding.inflate(inflater, container, false)

        binding.let {

            //Setup the fonts
            it.bottomTextView.typeface = FontHelper.get(activity, "Roboto-Regular.ttf")

            it.emailConfirmationText.typeface = FontHelper.get(activity, "Roboto-Medium.ttf")

            // If the host is not a ViewPagerActivity, this cast throws. If the activity is null,
            // the manager stays null and the continue button does nothing.
            slidingManager = activity as ViewPagerActivity?

            it.continueButton.setOnClickListener {
                slidingManager?.slideToNextScreen()
            }

            it.openEmailButton.setOnClickListener {

                try {

                    val emailIntent = Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"))

                    val packageManager: PackageManager? = context?.packageManager

                    // Lists every activity that can view a mailto URI. A null or empty result
                    // sends the click to the fallback branch.
                    val resInfo: List<ResolveInfo>? = packageManager?.queryIntentActivities(emailIntent, 0)

                    if (packageManager != null && resInfo != null && resInfo.isNotEmpty()) {

                        // The first resolved app's launch intent becomes the chooser's main
                        // target, so the chooser opens that app itself instead of the mailto link.
                        val chooserIntent = Intent.createChooser(packageManager.getLaunchIntentForPackage(resInfo[0].activityInfo.packageName),
                                "Open email app:")

                        // The first app is the chooser target, the rest are offered as extra choices
                        val emailAppsList = ArrayList<LabeledIntent>()
                        // With three resolved apps, the loop runs for indices 1 and 2. That gives
                        // two extras, each shown with its app's label and icon.
                        for (i in 1 until resInfo.size) {
                            val info = resInfo[i]
                            val packageName = info.activityInfo.packageName
                            val intent = packageManager.getLaunchIntentForPackage(packageName)
                            val labeledIntent = LabeledIntent(intent, packageName, info.loadLabel(packageManager), info.icon)
                            emailAppsList.add(labeledIntent)
                        }

                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, emailAppsList.toTypedArray())
                        startActivity(chooserIntent)
                    } else {
                        val intent = Intent(Intent.ACTION_MAIN)
                        intent.type = "fgthy/dfrtg"
                        startActivity(Intent.createChooser(intent, " "))
                    }

                } catch (e: Exception) {
                    // Any exception from building or starting the intents is logged, and the click
                    // is otherwise ignored.
                    TalnoTecLogger.e(TAG, "Caught ActivityNotFoundException: " + e.message)
                }
            }

            // Wait for layout so the continue button has its final width
            lifecycleScope.launch {
                delay(70)
                // Runs in the fragment's lifecycleScope, so it is cancelled if the fragment is
                // destroyed before the 70 ms delay ends.
                it.openEmailButton.setWidth(it.continueButton.width)
            }

        }

        return binding.root
    }

    companion object {

        /**
         * Get an instance of CodeConfirmationFragment
         * @return CodeConfirmationFragment
         */
        @JvmStatic
        fun newInstance(): CodeConfirmationFragment {
            return CodeConfirmationFragment()
        }

    }

}
