/*
 * Reports a compressed image file to the callback as a file Uri, together with the request code it
 * was made under.
 */
package com.talnotec.app.utility

import android.net.Uri
import java.io.File

internal class CompressImageFileCompletion(
    private val callback: CompressionCallback,
    private val compressedImageFile: File,
    private val requestCode: Int
) {
    fun complete() {
        val compressedImageUri = Uri.fromFile(compressedImageFile)
        callback.onCompressionCompleted(compressedImageUri, requestCode)
    }
}
