/*
 * Each showDialog puts up one uncancelable spinner unless the activity is null or finishing or a
 * spinner is already showing; cancel dismisses it and clears the reference for the next show.
 */
package com.talnotec.app.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.widget.ProgressBar

/** A spinner over the screen while a request runs. */
class LoadingAlertDialog(private val activity: Activity?) {

    private var dialog: AlertDialog? = null

    fun showDialog() {
        val activity = activity ?: return
        if (activity.isFinishing || dialog?.isShowing == true) return
        dialog = AlertDialog.Builder(activity)
            .setView(ProgressBar(activity).apply { setPadding(48, 48, 48, 48) })
            .setCancelable(false)
            .show()
    }

    fun cancel() {
        dialog?.dismiss()
        dialog = null
    }
}
