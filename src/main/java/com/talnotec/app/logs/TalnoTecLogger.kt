/*
 * Static wrappers over android.util.Log that Java code can call directly through @JvmStatic.
 */
package com.talnotec.app.logs

import android.util.Log

/** The app's log, on logcat. */
object TalnoTecLogger {
    /**
     * A null message is logged as an empty string, because Log needs a non-null message. Every
     * overload below does the same.
     */
    @JvmStatic fun d(tag: String, message: String?) { Log.d(tag, message ?: "") }
    @JvmStatic fun d(tag: String, message: String?, t: Throwable?) { Log.d(tag, message ?: "", t) }
    @JvmStatic fun i(tag: String, message: String?) { Log.i(tag, message ?: "") }
    @JvmStatic fun w(tag: String, message: String?) { Log.w(tag, message ?: "") }
    @JvmStatic fun w(tag: String, message: String?, t: Throwable?) { Log.w(tag, message ?: "", t) }
    @JvmStatic fun e(tag: String, message: String?) { Log.e(tag, message ?: "") }
    @JvmStatic fun e(tag: String, message: String?, t: Throwable?) { Log.e(tag, message ?: "", t) }
}
