/*
 * Each compression writes a timestamp-named file under the cache's compressor folder and reports
 * to the caller's CompressionCallback with the caller's request code. Images are decoded, scaled
 * and written as JPEG at quality 80 on the calling thread. Videos start a Transcoder job whose
 * Future replaces the one held in videoTranscodingTask.
 */
package com.talnotec.app.utility

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.otaliastudios.transcoder.Transcoder
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Future
import kotlin.jvm.internal.Ref

/** Shrinks a picked image (JPEG, longest side 1280) or video (Transcoder) into cache/compressor/ before upload. */
object MediaUtils {

    private const val MAX_IMAGE_SIDE = 1280

    /** The running video transcoding, cancelled when the result would be too big. */
    @JvmStatic
    var videoTranscodingTask: Future<Void>? = null

    fun compressImage(context: Context, source: Uri, callback: CompressionCallback, requestCode: Int) {
        val bitmap = context.contentResolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it) }
        // An unreadable or undecodable source is passed back unchanged as the result.
        if (bitmap == null) {
            callback.onCompressionCompleted(source, requestCode)
            return
        }
        // Example: a 4000x3000 photo gives scale 0.32 and becomes 1280x960; an 800x600 image keeps
        // scale 1, so nothing is enlarged.
        val scale = minOf(1f, MAX_IMAGE_SIDE.toFloat() / maxOf(bitmap.width, bitmap.height))
        // maxOf(1, …) keeps each side at least one pixel for very thin images.
        val scaled = Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true)
        val file = File(outputDir(context), "image_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { scaled.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        CompressImageFileCompletion(callback, file, requestCode).complete()
    }

    fun compressVideo(context: Context, source: Uri, callback: CompressionCallback, requestCode: Int) {
        val file = File(outputDir(context), "video_${System.currentTimeMillis()}.mp4")
        val listener = CompressVideoTranscoderListener(callback, file, requestCode, Ref.BooleanRef(), context, source, Ref.IntRef())
        videoTranscodingTask = Transcoder.into(file.absolutePath)
            .addDataSource(context, source)
            .setListener(listener)
            .transcode()
    }

    private fun outputDir(context: Context) = File(context.cacheDir, "compressor").also { it.mkdirs() }
}
