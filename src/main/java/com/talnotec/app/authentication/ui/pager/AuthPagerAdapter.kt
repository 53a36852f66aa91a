/*
 * Supplies ViewPager2 with the authentication fragments named in pages; assigning a new list
 * refreshes the pager. Stable ids come from Page ordinals, which lets FragmentStateAdapter keep
 * the fragment and state of a page present in both the old and new list and drop fragments of
 * pages no longer listed.
 */
package com.talnotec.app.authentication.ui.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.talnotec.app.authentication.ui.login.LoginWithEmailFragment
import com.talnotec.app.authentication.ui.resetpassword.ResetPasswordFragment
import com.talnotec.app.authentication.ui.resetpassword.setNewPass.SetNewPasswordFragment
import com.talnotec.app.authentication.ui.signup.CodeConfirmationFragment
import com.talnotec.app.authentication.ui.signup.SignUpSuccessFragment
import com.talnotec.app.authentication.ui.signup.emailvalidation.SignUpEmailValidationFragment
import com.talnotec.app.authentication.ui.signup.userdetails.SignUpUserDetailsFragment

/** The authentication pages; each page kind appears at most once, so its ordinal is its id. */
class AuthPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    /**
     * The order of these entries fixes each page's id, so reordering them changes the ids of
     * existing fragments.
     */
    enum class Page { LOGIN, RESET_PASSWORD, SIGN_UP_EMAIL, CODE_SENT, SET_PASSWORD, SIGN_UP_DETAILS, SIGN_UP_SUCCESS }

    var pages: List<Page> = listOf(Page.LOGIN)
        set(value) {
            field = value
            // A full refresh; with getItemId and containsItem, a page kept across lists, such as
            // LOGIN, keeps its fragment instead of being recreated.
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = pages.size

    override fun getItemId(position: Int): Long = pages[position].ordinal.toLong()

    override fun containsItem(itemId: Long): Boolean = pages.any { it.ordinal.toLong() == itemId }

    /**
     * Called only for an id with no fragment yet, so each listed page gets one new instance.
     */
    override fun createFragment(position: Int): Fragment = when (pages[position]) {
        Page.LOGIN -> LoginWithEmailFragment.newInstance()
        Page.RESET_PASSWORD -> ResetPasswordFragment()
        Page.SIGN_UP_EMAIL -> SignUpEmailValidationFragment()
        Page.CODE_SENT -> CodeConfirmationFragment.newInstance()
        Page.SET_PASSWORD -> SetNewPasswordFragment()
        Page.SIGN_UP_DETAILS -> SignUpUserDetailsFragment()
        Page.SIGN_UP_SUCCESS -> SignUpSuccessFragment.newInstance()
    }
}
