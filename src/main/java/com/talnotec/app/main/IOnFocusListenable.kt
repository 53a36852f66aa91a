package com.talnotec.app.main

/** A fragment told about its activity's window focus changes. */
interface IOnFocusListenable {
    fun onWindowFocusChanged(hasFocus: Boolean)
}
