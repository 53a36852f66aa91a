/*
 * Returns typefaces keyed by asset file name, or null for a null context.
 */
package com.talnotec.app.utility

import android.content.Context
import android.graphics.Typeface

/** Typefaces from assets/fonts, loaded once each. */
object FontHelper {

    private val cache = HashMap<String, Typeface>()

    @JvmStatic
    fun get(context: Context?, name: String): Typeface? {
        if (context == null) return null
        // The lock lets only one thread create and store a given font.
        synchronized(cache) {
            return cache.getOrPut(name) { Typeface.createFromAsset(context.assets, "fonts/$name") }
        }
    }
}
