/*
 * Shows a confirmation alert with confirm and cancel buttons and sends the user's choice to an
 * ActionCallback. Dismissing the alert with back or a tap outside counts as cancel.
 */
package com.talnotec.app.dialogs

import android.app.AlertDialog
import android.content.Context
import com.talnotec.app.R

/** Asks the user to confirm an action; the answer goes to [callback]. */
class WarningDialog(private val context: Context?, private val callback: ActionCallback) {

    interface ActionCallback {
        fun onConfirm()
        fun onCancel()
    }

    fun show() {
        // A null context makes show do nothing, so neither callback ever runs.
        val context = context ?: return
        AlertDialog.Builder(context)
            .setTitle(R.string.warning_dialog_title)
            .setMessage(R.string.warning_dialog_message)
            .setPositiveButton(R.string.warning_dialog_confirm) { _, _ -> callback.onConfirm() }
            .setNegativeButton(R.string.cancel) { _, _ -> callback.onCancel() }
            .setOnCancelListener { callback.onCancel() }
            .show()
    }
}
