package com.talnotec.app.main.mediapicker

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.talnotec.app.R

/**
 * Lets the user choose where a picture or video comes from. Button ids: 0 take a photo, 1 record a
 * video, 2 photo from the gallery, 3 video from the gallery. With mediaType [PHOTOS_ONLY] only
 * the photo buttons are offered.
 */
class MediaPickerDialog(
    private val activity: FragmentActivity?,
    private val mediaType: Int,
    private val callback: MediaDialogCallback
) {

    fun interface MediaDialogCallback {
        fun onButtonClick(buttonId: Int)
    }

    fun show() {
        val activity = activity ?: return
        val buttons = if (mediaType == PHOTOS_ONLY) listOf(0, 2) else listOf(0, 1, 2, 3)
        val labels = buttons.map { activity.getString(LABELS[it]) }.toTypedArray()
        AlertDialog.Builder(activity)
            .setItems(labels) { dialog, which ->
                dialog.dismiss()
                callback.onButtonClick(buttons[which])
            }
            .setNegativeButton(R.string.media_picker_cancel, null)
            .show()
    }

    companion object {
        const val PHOTOS_ONLY = 2
        const val PHOTOS_AND_VIDEOS = 4
        private val LABELS = intArrayOf(
            R.string.media_picker_take_photo,
            R.string.media_picker_record_video,
            R.string.media_picker_photo_gallery,
            R.string.media_picker_video_gallery
        )
    }
}
