/*
 * Drags a view with the finger, kept inside its parent's bounds, and turns a touch that ends near
 * where it began into a click. ACTION_DOWN records the start point and the view's offset from the
 * finger. Each ACTION_MOVE applies that offset to the new raw position. ACTION_UP compares the end
 * point with the start point against the system touch slop.
 */
package com.talnotec.app.main.music.player.util

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup

/** Lets the floating music button be dragged inside its parent; a touch that does not move is a click. */
class MusicFloatingButtonTouchListener(activity: Activity) : View.OnTouchListener {

    private val touchSlop = ViewConfiguration.get(activity).scaledTouchSlop
    private var downRawX = 0f
    private var downRawY = 0f
    private var offsetX = 0f
    private var offsetY = 0f

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                offsetX = view.x - event.rawX
                offsetY = view.y - event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                val parent = view.parent as? ViewGroup ?: return true
                // The position is clamped to 0..(parent width minus view width). If the view is
                // wider than its parent, the upper bound is raised to 0 so coerceIn still gets a
                // valid range. For example, with a parent of 1080 and a view of 150, x stays
                // within 0..930.
                view.x = (event.rawX + offsetX).coerceIn(0f, (parent.width - view.width).toFloat().coerceAtLeast(0f))
                view.y = (event.rawY + offsetY).coerceIn(0f, (parent.height - view.height).toFloat().coerceAtLeast(0f))
            }
            MotionEvent.ACTION_UP -> {
                // Only the end point is compared, so a drag that comes back to its start still
                // counts as a click.
                if (Math.abs(event.rawX - downRawX) < touchSlop && Math.abs(event.rawY - downRawY) < touchSlop) {
                    view.performClick()
                }
            }
        }
        // Every event is consumed, so the view's own touch handling never runs and performClick
        // above is the only way a click happens.
        return true
    }
}
