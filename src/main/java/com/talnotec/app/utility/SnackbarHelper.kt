package com.talnotec.app.utility

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar

/** Short messages at the bottom of the screen; a toast where there is no screen. */
class SnackbarHelper(private val context: Context?) {

    fun showSnackBarWithText(text: String?) {
        if (context == null || text == null) return
        val root = (context as? Activity)?.findViewById<android.view.View>(android.R.id.content)
        if (root != null) {
            Snackbar.make(root, text, Snackbar.LENGTH_LONG).show()
        } else {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show()
        }
    }
}
