/*
 * Relays a video transcode's outcome to a CompressionCallback under one request code. Success
 * reports the destination file, while failure or an oversized output reports the original source
 * Uri. The two Ref holders carry the last percentage and a skip flag from one progress callback to
 * the next, so one pair must serve a whole transcode.
 */
package com.talnotec.app.utility

import android.content.Context
import android.net.Uri
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.main.navigation.NavigationDrawerFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.otaliastudios.transcoder.TranscoderListener
import java.io.File
import kotlin.jvm.internal.Ref

class CompressVideoTranscoderListener(
        private val callback: CompressionCallback,
        private val destinationFile: File,
        private val requestCode: Int,
        private val checkedSize: Ref.BooleanRef,
        private val context: Context,
        private val sourceFile: Uri,
        private val oldProgress: Ref.IntRef,
) : TranscoderListener {
    override fun onTranscodeCompleted(successCode: Int) {
        val compressedVideoUri = Uri.fromFile(destinationFile)
        callback.onCompressionCompleted(compressedVideoUri, requestCode)
    }

    override fun onTranscodeProgress(progress: Double) {
        // A fraction of 0.254 becomes 25, which is a multiple of five and so triggers a size
        // check.
        val newPercentProgress = (progress * 100).toInt()

        if (!checkedSize.element && newPercentProgress % 5 == 0) {
            val videoSizeMB = Utilities.getFileSizeInMB(context, Uri.fromFile(destinationFile))

            // Measures the partly written output; a read error yields -1 and so never takes this
            // branch.
            if (videoSizeMB > 30) {
                // Compressed size is bigger than 30MB. Do not compress and return the original video.
                callback.onCompressionCompleted(sourceFile, requestCode)
                // Returning here skips the progress report for this percentage.
                MediaUtils.videoTranscodingTask?.cancel(true)
                return
            }
        }

        // Repeated callbacks with an unchanged percentage skip the size check
        checkedSize.element = oldProgress.element == newPercentProgress
        oldProgress.element = newPercentProgress

        callback.onTranscodingProgress(newPercentProgress)
    }

    override fun onTranscodeCanceled() {
        callback.onTranscodingCancelled()
    }

    override fun onTranscodeFailed(exception: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(exception)
        TalnoTecLogger.e(NavigationDrawerFragment.TAG, "onTranscodeFailed: ", exception)

        // In case of any error send back the original video
        callback.onCompressionCompleted(sourceFile, requestCode)
    }
}
