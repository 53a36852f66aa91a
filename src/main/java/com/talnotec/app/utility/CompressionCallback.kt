/*
 * Receives a compression's result Uri with its request code, transcoding progress, or
 * cancellation.
 */
package com.talnotec.app.utility

import android.net.Uri

/** Results of MediaUtils image/video compression. */
interface CompressionCallback {
    fun onCompressionCompleted(uri: Uri, requestCode: Int)
    fun onTranscodingProgress(progress: Int)
    fun onTranscodingCancelled()
}
