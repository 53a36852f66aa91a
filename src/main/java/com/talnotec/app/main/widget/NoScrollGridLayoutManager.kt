package com.talnotec.app.main.widget

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/** Grid layout manager whose vertical scrolling is switched on or off by scrollEnabled. */
class NoScrollGridLayoutManager(context: Context, spanCount: Int, private val scrollEnabled: Boolean) :
    GridLayoutManager(context, spanCount) {

    override fun canScrollVertically(): Boolean = scrollEnabled && super.canScrollVertically()
}
