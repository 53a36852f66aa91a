/*
 * Static helpers for breadcrumb logging and for handling picked media files. Two logs persist in
 * shared preferences: a Crashlytics breadcrumb trail capped at 4000 characters, and a screen list
 * that getScreenLog reads back. copyFileToCache copies a Uri into the newpost cache directory,
 * naming the copy through getFileName, and deleteNewPostCache removes that directory along with
 * the compressor one.
 */
package com.talnotec.app.utility

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.util.Log
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.google.api.client.util.IOUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Date
import kotlin.math.roundToInt

class Utilities {

    companion object {

        @JvmStatic
        fun logInfoToFirebaseForCrashlytics(context: Context, string: String, action: Int) {
            // The default is "start", so the first call with nothing stored produces for example
            // "start -> Main".
            var screenLog = PersistedPreferences.getInstance()
                .getStringValue(context, "infoForFirebaseCrashes", "start")

            // A context of class MainActivity gives "Main"; every occurrence of "Activity" in the
            // name is removed.
            val activityName = context.javaClass.simpleName.replace("Activity", "")

            // Action 1 records the screen name; any other action, or a blank stored log, records
            // the passed string instead.
            if (screenLog.isNotBlank() && action == 1) {
                screenLog += " -> $activityName"
            } else {
                screenLog += " -> $string"
            }

            // Keep only the last 4000 characters
            screenLog = screenLog.takeLast(4000)

            PersistedPreferences.getInstance()
                .persistString(context, "infoForFirebaseCrashes", screenLog)

            Log.v("interceptor_logs", screenLog)

            FirebaseCrashlytics.getInstance().log(screenLog)
        }

        @JvmStatic
        fun logScreen(context: Context) {
            var screenLog =
                PersistedPreferences.getInstance().getStringValue(context, "screenLog", "")
            // The separator goes in only after the first entry, so names read "Main | Settings".
            screenLog += if (screenLog.isNotBlank()) " | " else ""
            val newScreenName = context.javaClass.simpleName.replace("Activity", "")

            screenLog += newScreenName

            PersistedPreferences.getInstance()
                .persistString(context, "screenLog", screenLog)

            Log.w("Utilities", "logScreen: Screens: $screenLog")
        }

        @JvmStatic
        fun getScreenLog(context: Context): String {
            return PersistedPreferences.getInstance().getStringValue(context, "screenLog", "")
        }

        @JvmStatic
        fun deleteNewPostCache(context: Context) {
            // This is the directory copyFileToCache writes to.
            val newpostCache = File(context.cacheDir, "/newpost/")
            newpostCache.deleteRecursively()

            val newpostCacheCompressor = File(context.cacheDir, "/compressor/")
            newpostCacheCompressor.deleteRecursively()
        }

        /**
         * @return File size in megabytes. -1 - if file is not found or any errors.
         */
        @JvmStatic
        fun getFileSizeInMB(context: Context?, fileUri: Uri): Int {
            var fileSizeInMegaByte = -1

            if (context != null) {
                try {
                    val assetFileDescriptor =
                        context.contentResolver.openAssetFileDescriptor(fileUri, "r")

                    // A null descriptor counts as zero bytes, so the result is 0 rather than -1.
                    val fileSizeInBytes = assetFileDescriptor?.length ?: 0L

                    // The Long division truncates before the float step, so 47,185,919 bytes (just
                    // under 45 MiB) gives 44, not 45.
                    fileSizeInMegaByte = (fileSizeInBytes / (1024 * 1024) * 1f).roundToInt()

                    assetFileDescriptor?.close()
                } catch (e: IOException) {
                    // A missing file throws FileNotFoundException, an IOException, which leaves
                    // the result at -1.
                    e.printStackTrace()
                }
            }

            return fileSizeInMegaByte
        }

        @JvmStatic
        fun copyFileToCache(context: Context, fileUri: Uri): Uri? {
            // With no descriptor, nothing is copied and null is returned.
            val fileDescriptor: ParcelFileDescriptor? =
                context.contentResolver.openFileDescriptor(fileUri, "r", null)

            var copiedFileLocalUri: Uri? = null

            fileDescriptor?.let {
                val fileInputStream = ParcelFileDescriptor.AutoCloseInputStream(fileDescriptor)
                val cacheDirectory = File(context.cacheDir, "/newpost/")
                cacheDirectory.mkdirs()
                val fileName = getFileName(context.contentResolver, fileUri)
                // Only the last path segment is used so the copy stays inside the cache directory
                val file = File(cacheDirectory, File(fileName).name)
                // FileOutputStream truncates any earlier copy with the same name.
                val copyFileStream: OutputStream = FileOutputStream(file)

                try {
                    IOUtils.copy(fileInputStream, copyFileStream)
                } catch (exIO: IOException) {
                    // Copy failure returns null. The finally block still closes both streams, and
                    // closing the input stream closes the descriptor.
                    return null
                } finally {
                    copyFileStream.close()
                    fileInputStream.close()
                }

                copiedFileLocalUri = Uri.fromFile(file)
            }

            return copiedFileLocalUri
        }

        /**
         * Prefers the provider's display name, then the last path segment, then the current epoch
         * milliseconds as text.
         */
        private fun getFileName(contentResolver: ContentResolver, uri: Uri): String {
            var result: String? = null

            // A null scheme compares unequal, so such Uris go straight to the path fallback.
            if (uri.scheme.equals("content")) {
                try {
                    contentResolver.query(uri, null, null, null, null).use { cursor ->
                        if (cursor?.moveToFirst() == true) {
                            result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                        }
                    }
                } catch (exIllegal: java.lang.IllegalArgumentException) {
                    Log.w("Utilities", "getFileName: Failed to get cursor.", exIllegal)
                }
            }

            if (result == null) {
                result = uri.path
                val cut = result?.lastIndexOf('/') ?: -1
                // A path of /storage/x/clip.mp4 yields clip.mp4; a path with no slash is kept
                // whole.
                if (cut != -1) {
                    result = result?.substring(cut + 1)
                }
            }

            // This covers a Uri with neither a display name nor a path.
            return result ?: Date().time.toString()
        }
    }
}
