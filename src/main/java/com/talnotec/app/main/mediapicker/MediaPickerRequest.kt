package com.talnotec.app.main.mediapicker

import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import com.talnotec.app.TalnoTecApp
import java.io.File
import java.io.FileOutputStream

/** Starts the system picker for a media type: 1 video and 2 image from the gallery, 3 camera photo, 4 camera video, else image or video. */
class MediaPickerRequest(private val type: Int) {

    fun start(fragment: Fragment, requestCode: Int) {
        val intent = when (type) {
            TYPE_VIDEO -> Intent(Intent.ACTION_GET_CONTENT).setType("video/*")
            TYPE_IMAGE -> Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            TYPE_CAMERA -> Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            TYPE_RECORD_VIDEO -> Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            else -> Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
        }
        fragment.startActivityForResult(intent, requestCode)
    }

    companion object {
        const val TYPE_ANY = 0
        const val TYPE_VIDEO = 1
        const val TYPE_IMAGE = 2
        const val TYPE_CAMERA = 3
        const val TYPE_RECORD_VIDEO = 4

        /** The picked item as a readable file's Uri: a gallery item is copied, a camera thumbnail saved, to the cache first. */
        @JvmStatic
        fun getResult(data: Intent?): Uri {
            val app = TalnoTecApp.getInstance()
            data?.data?.let { picked ->
                if (picked.scheme != ContentResolver.SCHEME_CONTENT) return picked
                val file = File(app.cacheDir, "picked_${System.currentTimeMillis()}")
                val input = app.contentResolver.openInputStream(picked) ?: return Uri.EMPTY
                input.use { FileOutputStream(file).use { out -> it.copyTo(out) } }
                return Uri.fromFile(file)
            }
            val bitmap = data?.extras?.get("data") as? Bitmap ?: return Uri.EMPTY
            val file = File(app.cacheDir, "camera_${System.currentTimeMillis()}.jpg")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            return Uri.fromFile(file)
        }
    }
}
