package com.talnotec.app.main.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** Vertical linear layout manager whose scrolling is switched on or off by scrollEnabled. */
class NoScrollLinearLayoutManager(context: Context, private val scrollEnabled: Boolean) : LinearLayoutManager(context) {

    override fun canScrollVertically(): Boolean = scrollEnabled && super.canScrollVertically()
}
