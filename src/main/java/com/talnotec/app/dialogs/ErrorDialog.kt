/*
 * An OK-dismissed dialog whose content is installed in onCreate. displayError sets the message and
 * details, hides the details line when they are null or empty, and shows the dialog.
 */
package com.talnotec.app.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import com.talnotec.app.databinding.ErrorDialogLayoutBinding

/** A message with an OK button; optional details below it. */
class ErrorDialog(context: Context) : Dialog(context) {

    /**
     * Inflated at construction, so setErrorMessage can fill the text before the dialog is first
     * shown.
     */
    private val binding = ErrorDialogLayoutBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must precede setContentView, as window features cannot be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding.root)
        binding.okButton.setOnClickListener { dismiss() }
    }

    fun setErrorMessage(message: String) {
        binding.errorMessageTextView.text = message
    }

    fun displayError(message: String, details: String? = null) {
        setErrorMessage(message)
        binding.errorDetailsTextView.text = details
        binding.errorDetailsTextView.visibility = if (details.isNullOrEmpty()) View.GONE else View.VISIBLE
        show()
    }

    companion object {
        @JvmStatic
        fun newInstance(context: Context?): ErrorDialog = ErrorDialog(context!!)
    }
}
