/*
 * getItemOffsets reserves the gaps and onDraw paints the divider into them using the same first
 * and last rules, so drawings line up with the space; with no divider nothing is reserved or
 * drawn.
 */
package com.talnotec.app.main.widget

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Draws the divider drawable below each row (and above the first when showFirst), except after the last unless showLast. */
class Separator(private val divider: Drawable?, private val showFirst: Boolean, private val showLast: Boolean) :
    RecyclerView.ItemDecoration() {

    /**
     * Intrinsic height is -1 for drawables without one, so it is raised to at least 1 pixel; a
     * missing divider gives 0.
     */
    private fun height() = divider?.intrinsicHeight?.coerceAtLeast(1) ?: 0

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (divider == null || position == RecyclerView.NO_POSITION) return
        if (showFirst && position == 0) outRect.top = height()
        // With 5 items and showLast false, positions 0 to 3 get a bottom gap and position 4 none.
        if (showLast || position < state.itemCount - 1) outRect.bottom = height()
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val d = divider ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (showFirst && position == 0) {
                d.setBounds(parent.paddingLeft, child.top - height(), parent.width - parent.paddingRight, child.top)
                d.draw(c)
            }
            if (showLast || position < state.itemCount - 1) {
                d.setBounds(parent.paddingLeft, child.bottom, parent.width - parent.paddingRight, child.bottom + height())
                d.draw(c)
            }
        }
    }
}
