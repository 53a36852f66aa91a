package com.talnotec.app.utility.customviews

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.EditText
import androidx.fragment.app.Fragment

/**
 * An EditText that reports its length against a character limit: the remaining count, a warning
 * colour and a disabled send button past the limit, and a counter shown within
 * [COUNTER_THRESHOLD] characters of it.
 */
class EditTextOutputControllerWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : EditText(context, attrs) {

    interface TextControlEventDispatcher {
        fun displayColoredCounter()
        fun displayStandardCounterColor()
        fun invalidateSendButton()
        fun validateSendButton()
        fun showCounter()
        fun hideCounter()
        fun onBackPressed()
        fun characterCount(currentTextLength: Int)
    }

    private var dispatcher: TextControlEventDispatcher? = null
    private var maxChars = Int.MAX_VALUE
    private var showsCounter = false
    private var overLimit = false

    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) = onLengthChanged(s?.length ?: 0)
    }

    /** showCounter: the counter is shown and hidden by the length. */
    fun setTextController(dispatcher: TextControlEventDispatcher, maxChars: Int, showCounter: Boolean) {
        this.maxChars = maxChars
        this.showsCounter = showCounter
        setDispatcher(dispatcher)
        removeTextChangedListener(watcher)
        addTextChangedListener(watcher)
    }

    fun setDispatcher(dispatcher: TextControlEventDispatcher) {
        this.dispatcher = dispatcher
    }

    /** On focus the count is brought up to date, so a long text shows its counter at once. */
    fun aboutMeFocusGained(fragment: Fragment) {
        if (fragment.view != null) onLengthChanged(text.length)
    }

    private fun onLengthChanged(length: Int) {
        val dispatcher = dispatcher ?: return
        dispatcher.characterCount(length)
        if (showsCounter) {
            if (length > maxChars - COUNTER_THRESHOLD) dispatcher.showCounter() else dispatcher.hideCounter()
        }
        if (length > maxChars) {
            dispatcher.displayColoredCounter()
            if (!overLimit) dispatcher.invalidateSendButton()
            overLimit = true
        } else {
            dispatcher.displayStandardCounterColor()
            if (overLimit) dispatcher.validateSendButton()
            overLimit = false
        }
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) dispatcher?.onBackPressed()
        return super.onKeyPreIme(keyCode, event)
    }

    companion object {
        const val COUNTER_THRESHOLD = 50
    }
}
