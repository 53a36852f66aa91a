package com.talnotec.app.dialogs.version

import android.view.View
import androidx.viewpager2.widget.ViewPager2

/**
 * Page transformer that keeps every page in place on top of the others and cross-fades
 * between them according to their scroll position.
 */
class TutorialPageTransformer : ViewPager2.PageTransformer {

    companion object {
        private const val PAGE_LEFT_POSITION = -1f
        private const val CURRENT_PAGE_POSITION = 0f
        private const val PAGE_RIGHT_POSITION = 1f

        private const val VISIBLE = 1f
        private const val INVISIBLE = 0f
    }

    override fun transformPage(view: View, position: Float) {
        // Cancels the pager's own scroll offset so every page stays in place; e.g. width 1000 at
        // position 0.5 gives translationX -500.
        view.translationX =
            view.width * -position

        when {
            position <= PAGE_LEFT_POSITION || position >= PAGE_RIGHT_POSITION -> {
                view.alpha = INVISIBLE
            }
            position == CURRENT_PAGE_POSITION -> {
                view.alpha = VISIBLE
            }
            else -> {
                // Alpha falls linearly with distance, e.g. position -0.25 gives alpha 0.75.
                view.alpha = VISIBLE - kotlin.math.abs(position)
            }
        }
    }

}
