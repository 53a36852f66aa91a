/*
 * Collects text and optional media and publishes them as a multipart request. onCreate reads the
 * launch bundle and, for an edit, the post JSON. A picked file then goes from onButtonClick to
 * MediaPickerRequest, onActivityResult and MediaUtils compression, and the compression callbacks
 * set mediaUri, mediaType and ratio. publish sends these fields with setPost or modPost, and
 * onPublished hands the result back and finishes the activity. Publishing stays disabled during
 * compression and during the upload.
 */
package com.talnotec.app.main.homefeed.makepost

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.gson.GsonBuilder
import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.data.models.response.homefeed.SetPostResponse
import com.talnotec.app.databinding.FragmentMakeAPostBinding
import com.talnotec.app.main.mediapicker.MediaPickerDialog
import com.talnotec.app.main.mediapicker.MediaPickerRequest
import com.talnotec.app.main.navigation.NavigationDrawerFragment
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.wallbase.WallBaseFragment
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.utility.CompressionCallback
import com.talnotec.app.utility.MediaUtils
import com.talnotec.app.utility.Utils
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.File
import java.util.UUID

/**
 * Writes a post (text plus an optional compressed photo or video) and sends it with setPost, or
 * modPost for an edit. A new post marks NewPost so the wall puts it on top; an edit is broadcast
 * to the walls and returned to the caller under EDITED_PHOTOS.
 */
class MakeAPostFragment : Fragment(), MediaPickerDialog.MediaDialogCallback, CompressionCallback {

    private lateinit var binding: FragmentMakeAPostBinding
    /**
     * Non-null means edit mode: modPost is used, postId is sent, and the result is broadcast.
     */
    private var editPost: Post? = null
    /**
     * Picks the wall path and the broadcast action.
     */
    private var isFan = false
    /**
     * 0 means no media, 1 a photo and 2 a video, as set in onCompressionCompleted and as used for
     * the upload content type.
     */
    private var mediaType = 0
    /**
     * Width divided by height for photos; videos and no media send 0.
     */
    private var ratio = 0f
    /**
     * Set only after compression finishes, so it always points at the compressed file.
     */
    private var mediaUri: Uri? = null
    /**
     * Kept so onDestroy can drop a pending upload.
     */
    private var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = requireActivity().intent
        val bundle = intent.getBundleExtra(NavigationRouter.MAKE_A_POST_BUNDLE) ?: Bundle()
        isFan = bundle.getBoolean("is_fan_extra", false)
        mediaType = bundle.getInt(PostBundleBuilder.MEDIA_TYPE, 0)
        ratio = bundle.getFloat(PostBundleBuilder.RATIO, 0f)
        // The post being edited arrives as JSON in the EDIT_A_POST extra.
        editPost = intent.getStringExtra(NavigationRouter.EDIT_A_POST)?.let { GsonBuilder().create().fromJson(it, Post::class.java) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentMakeAPostBinding.inflate(inflater, container, false)
        editPost?.let { binding.postText.setText(it.message) }
        // The remove button starts visible when the bundle already reports media.
        binding.removeMediaButton.visibility = if (mediaType != 0) View.VISIBLE else View.GONE
        binding.addMediaButton.setOnClickListener {
            MediaPickerDialog(activity, MediaPickerDialog.PHOTOS_AND_VIDEOS, this).show()
        }
        binding.removeMediaButton.setOnClickListener {
            // Resetting all three makes publish send no file and mediaType 0.
            mediaUri = null
            mediaType = 0
            ratio = 0f
            binding.mediaPreview.visibility = View.GONE
            binding.removeMediaButton.visibility = View.GONE
        }
        binding.publishButton.setOnClickListener { publish() }
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        subscription?.unsubscribe()
        // Also stops any video compression that is still running.
        MediaUtils.videoTranscodingTask?.cancel(true)
    }

    /**
     * Ids 0 and 2 take a photo or pick one, and ids 1 and 3 record a video or pick one; the
     * request code decides which compressor runs later.
     */
    override fun onButtonClick(buttonId: Int) {
        when (buttonId) {
            0 -> MediaPickerRequest(MediaPickerRequest.TYPE_CAMERA).start(this, REQUEST_IMAGE)
            1 -> MediaPickerRequest(MediaPickerRequest.TYPE_RECORD_VIDEO).start(this, REQUEST_VIDEO)
            2 -> MediaPickerRequest(MediaPickerRequest.TYPE_IMAGE).start(this, REQUEST_IMAGE)
            3 -> MediaPickerRequest(MediaPickerRequest.TYPE_VIDEO).start(this, REQUEST_VIDEO)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores cancelled picks and results of other requests.
        if (resultCode != Activity.RESULT_OK || (requestCode != REQUEST_IMAGE && requestCode != REQUEST_VIDEO)) return
        val uri = MediaPickerRequest.getResult(data)
        // Uri.EMPTY means the picker returned nothing usable.
        if (uri == Uri.EMPTY) return
        binding.progressBar.visibility = View.VISIBLE
        // Publishing is blocked until compression ends, so a post cannot go out without its chosen
        // media.
        binding.publishButton.isEnabled = false
        if (requestCode == REQUEST_IMAGE) MediaUtils.compressImage(requireContext(), uri, this, requestCode)
        else MediaUtils.compressVideo(requireContext(), uri, this, requestCode)
    }

    override fun onCompressionCompleted(uri: Uri, requestCode: Int) {
        mediaUri = uri
        // The request code fixes the media type: REQUEST_IMAGE gives 1 and REQUEST_VIDEO gives 2.
        mediaType = if (requestCode == REQUEST_IMAGE) 1 else 2
        ratio = 0f
        if (mediaType == 1) {
            // inJustDecodeBounds reads only the size, so no bitmap is allocated; for example 1080
            // by 1350 gives a ratio of 0.8.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            requireContext().contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            if (options.outHeight > 0) ratio = options.outWidth.toFloat() / options.outHeight
        }
        // Compression can finish after the fragment is detached; the media state is kept, but the
        // views are left alone.
        if (!isAdded) return
        binding.progressBar.visibility = View.GONE
        binding.progressText.visibility = View.GONE
        binding.publishButton.isEnabled = true
        binding.removeMediaButton.visibility = View.VISIBLE
        binding.mediaPreview.visibility = View.VISIBLE
        // Videos get a fixed placeholder image instead of a frame preview.
        if (mediaType == 1) binding.mediaPreview.setImageURI(uri) else binding.mediaPreview.setImageResource(R.drawable.show)
    }

    override fun onTranscodingProgress(progress: Int) {
        if (!isAdded) return
        binding.progressText.visibility = View.VISIBLE
        binding.progressText.text = getString(R.string.compressing_progress, progress)
    }

    override fun onTranscodingCancelled() {
        if (!isAdded) return
        binding.progressBar.visibility = View.GONE
        binding.progressText.visibility = View.GONE
        binding.publishButton.isEnabled = true
    }

    /**
     * Non-fan posts go to "wall"; fan posts go to "premiumwall" or "fanwall", depending on which
     * wall the drawer has active.
     */
    private fun path() = if (!isFan) "wall" else if (NavigationDrawerFragment.isPremiumWall()) "premiumwall" else "fanwall"

    private fun publish() {
        val message = binding.postText.text.toString().trim()
        // Empty text with no media sends nothing; the text is trimmed, so whitespace alone counts
        // as empty.
        if (message.isEmpty() && mediaType == 0) return
        binding.errorText.visibility = View.GONE
        binding.progressBar.visibility = View.VISIBLE
        binding.publishButton.isEnabled = false
        val text = MediaType.parse("text/plain")
        // Every field goes as a text/plain part, with the numbers as strings, for example
        // mediaType "1" and ratio "0.8".
        val fields = mutableMapOf(
            "message" to RequestBody.create(text, message),
            "mediaType" to RequestBody.create(text, mediaType.toString()),
            "ratio" to RequestBody.create(text, ratio.toString()),
        )
        // Only an edit sends postId.
        editPost?.let { fields["postId"] = RequestBody.create(text, it.id) }
        // Assumes the compressed uri has a file path; with no media there is no file.
        val file = mediaUri?.path?.let { File(it) }
        val part = if (file != null) {
            val type = MediaType.parse(if (mediaType == 1) "image/jpeg" else "video/mp4")
            MultipartBody.Part.createFormData("file", file.name, RequestBody.create(type, file))
        } else {
            // Without media an empty "file" part is still sent, so the request always has that
            // part.
            MultipartBody.Part.createFormData("file", "")
        }
        val api = TalnoTecApp.apiServiceInstance
        // The same parts and path serve both calls; only the endpoint differs between a new post
        // and an edit.
        val request = if (editPost == null) api.setPost(path(), part, fields) else api.modPost(path(), part, fields)
        subscription = request
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<SetPostResponse>() {
                override fun onNext(response: SetPostResponse) = onPublished(response)

                override fun onCompleted() {}

                // The uuid ties the shown message to the Firebase report.
                override fun onCustomError(e: Throwable) {
                    val uuid = UUID.randomUUID().toString()
                    Utils.sendExceptionDetailsToFirebase(e, uuid, "${path()}/setPost")
                    showError(Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"))
                }

                override fun onNoNetworkConnection() = showError(getString(R.string.snackbar_no_internet))
            })
    }

    /**
     * Restores the publish button so the user can retry; does nothing if the fragment is detached.
     */
    private fun showError(message: String) {
        if (!isAdded) return
        binding.progressBar.visibility = View.GONE
        binding.publishButton.isEnabled = true
        binding.errorText.text = message
        binding.errorText.visibility = View.VISIBLE
    }

    private fun onPublished(response: SetPostResponse) {
        // Without an activity there is nowhere to set a result, so nothing else happens.
        val activity = activity ?: return
        val edited = editPost
        if (edited == null) {
            // Tells the wall that a new post exists, so it shows the newest post on top.
            NewPost.getInstance().setNewPost(true)
            activity.setResult(Activity.RESULT_OK)
        } else {
            // Uses the post the server returns; if the response has none, the post being edited is
            // used.
            val post = response.data ?: edited
            post.fanPost = isFan
            val json = GsonBuilder().create().toJson(post)
            // setPackage limits delivery to this app. The action is chosen by fan or home wall,
            // and TYPE_OF_FAN_WALL is true only for a fan post on the premium wall.
            activity.sendBroadcast(
                Intent(if (isFan) "fan_post_edited_successfully" else "home_post_edited_successfully")
                    .setPackage(activity.packageName)
                    .putExtra(WallBaseFragment.POST_EDITED, json)
                    .putExtra(WallBaseFragment.TYPE_OF_FAN_WALL, isFan && NavigationDrawerFragment.isPremiumWall())
            )
            // Returns the same JSON to the caller under EDITED_PHOTOS.
            activity.setResult(Activity.RESULT_OK, Intent().putExtra(EDITED_PHOTOS, json))
        }
        activity.finish()
    }

    companion object {
        /** Result extra: the edited post as JSON. */
        const val EDITED_PHOTOS = "edited_photos"
        /**
         * Request codes that separate photo results from video results in onActivityResult.
         */
        private const val REQUEST_IMAGE = 31
        private const val REQUEST_VIDEO = 32
    }
}
