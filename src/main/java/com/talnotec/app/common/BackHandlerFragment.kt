package com.talnotec.app.common

/** A fragment its activity hands the back press to; true means the press was handled. */
abstract class BackHandlerFragment : BaseFragment() {
    open fun onBackPressed(): Boolean = false
}
