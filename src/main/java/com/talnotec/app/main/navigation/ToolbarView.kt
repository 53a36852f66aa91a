/*
 * A RelativeLayout that inflates the toolbar layout through view binding, exposes its child views
 * to callers, forwards clicks on the menu, home icon and fan post button to a ToolbarAction
 * listener, and shows a notification badge. Every constructor runs initView, so the views and
 * their click listeners are ready once the object exists.
 */
package com.talnotec.app.main.navigation

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.talnotec.app.databinding.ToolbarBinding

class ToolbarView : RelativeLayout {

    private lateinit var binding: ToolbarBinding

    lateinit var menuView: ImageView
    lateinit var toolbarTitle: TextView
    lateinit var homeIcon: View
    lateinit var fanPostButton: TextView
    lateinit var notificationsNumberToolbarTextView: TextView

    /**
     * Read only when a click happens, so it may be set any time after construction, but a click
     * before it is set throws UninitializedPropertyAccessException.
     */
    lateinit var toolbarActionsListener: ToolbarAction

    interface ToolbarAction {
        fun menuIconClicked()
        fun onIconClick()
        fun onFanPostClicked()
    }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(
            context: Context,
            attrs: AttributeSet?
    ) : super(context, attrs) {
        initView()
    }

    constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        val layoutInflater = LayoutInflater.from(context)
        // Inflated without a parent and then attached by addView, so the binding root becomes a
        // child of this layout.
        binding = ToolbarBinding.inflate(layoutInflater,
                null,
                false)
        menuView = binding.menuButton
        homeIcon = binding.toolbarHomeSymbol
        fanPostButton = binding.fanPostButton
        toolbarTitle = binding.toolbarTitle
        notificationsNumberToolbarTextView = binding.notificationNumberTextView
        this.addView(binding.root)
        addClickListeners()
    }

    /**
     * Counts above 99 show "99+" and zero or less hides the badge: 150 gives "99+", 7 gives "7",
     * and 0 hides it.
     */
    fun updateNotificationsCount(notificationsCount: Int) {

        if (notificationsCount > 0) {
            notificationsNumberToolbarTextView.visibility = View.VISIBLE
            if (notificationsCount > 99) notificationsNumberToolbarTextView.text = "99+"
            else {
                notificationsNumberToolbarTextView.text = notificationsCount.toString()
            }
        } else {
            notificationsNumberToolbarTextView.visibility = View.GONE
        }
    }

    private fun addClickListeners() {
        menuView.setOnClickListener {
            toolbarActionsListener.menuIconClicked()
        }

        homeIcon.setOnClickListener{
            toolbarActionsListener.onIconClick()
        }

        fanPostButton.setOnClickListener {
            toolbarActionsListener.onFanPostClicked()
        }
    }

}
