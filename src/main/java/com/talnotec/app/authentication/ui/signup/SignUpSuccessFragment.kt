package com.talnotec.app.authentication.ui.signup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.talnotec.app.R
import kotlin.jvm.JvmStatic

/**
 * Simple fragment for confirmation that sign up was successful
 */

class SignUpSuccessFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Nothing is bound or listened to here, so the layout shows as inflated.
        return inflater.inflate(R.layout.fragment_sign_up_success, container, false)

    }

    companion object {

        /**
         * Get an instance of SignUpSuccessFragment
         * @return SignUpSuccessFragment
         */
        @JvmStatic
        fun newInstance(): SignUpSuccessFragment {
            // No arguments Bundle is set, so nothing needs restoring after recreation.
            return SignUpSuccessFragment()
        }

    }

}
