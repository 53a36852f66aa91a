/*
 * Shows photos in a three-column grid fetched page by page, and opens a photo full screen on tap.
 * The first page is requested when the view is built, and a scroll listener asks for the next page
 * keyed by the last photo's id. isLoading blocks overlapping requests, and isEdge stops paging
 * after an empty page. An asset id given through handleAssetId is resolved once, after the first
 * response: from the loaded list, or else by a single-photo request. All requests share one
 * composite subscription, which is cleared when the view is destroyed.
 */
package com.talnotec.app.main.photos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.common.BaseFragment
import com.talnotec.app.data.models.response.photos.GetPhotoResponse
import com.talnotec.app.data.models.response.photos.GetPhotosResponse
import com.talnotec.app.data.models.response.photos.Photo
import com.talnotec.app.databinding.FragmentPhotosBinding
import com.talnotec.app.databinding.PhotoItemBinding
import com.talnotec.app.dialogs.ErrorDialog
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.utility.Utils
import java.util.UUID
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/** The photos grid (photos/getPhotos); a tap shows the photo full screen. */
class PhotosFragment : BaseFragment() {

    private var binding: FragmentPhotosBinding? = null
    private val photos = ArrayList<Photo>()
    private val adapter = PhotosAdapter()
    private val mCompositeSubscription = CompositeSubscription()
    /**
     * Consumed at most once, in the first successful page response; null means there is nothing to
     * open.
     */
    private var assetId: String? = null
    /**
     * True from the start of a page request until its response, error or no-network callback, so
     * scrolling cannot fire duplicates.
     */
    private var isLoading = false
    /**
     * Set by every page response: true after an empty page, which stops further scroll requests.
     */
    private var isEdge = false

    override fun handleAssetId(assetId: String) {
        this.assetId = assetId
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentPhotosBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.photosRecyclerView.layoutManager = GridLayoutManager(activity, COLUMNS)
        binding.photosRecyclerView.adapter = adapter
        // The next page is asked for when the last photo shows, until a page comes back empty.
        binding.photosRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lastPosition = (recyclerView.layoutManager as GridLayoutManager).findLastVisibleItemPosition()
                // With 30 photos, a request starts when position 29 is the last visible item; dy
                // >= 0 skips upward scrolls.
                if (!isLoading && !isEdge && photos.isNotEmpty() && lastPosition == photos.size - 1 && dy >= 0) {
                    fetchPhotos(photos.last().id)
                }
            }
        })
        // Runs on every view creation while the fields survive, so this first-page response
        // replaces the list instead of appending to it.
        fetchPhotos()
        return binding.root
    }

    /** The first page, or with [lastId] the page after that photo. */
    private fun fetchPhotos(lastId: String = "") {
        isLoading = true
        // An empty lastId sends an empty direction for the first page; otherwise "next" asks for
        // the page after that photo id.
        mCompositeSubscription.add(TalnoTecApp.apiServiceInstance.getPhotos(lastId, if (lastId.isEmpty()) "" else "next")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<GetPhotosResponse>() {
                override fun onCompleted() {}

                override fun onNext(response: GetPhotosResponse) {
                    isLoading = false
                    isEdge = response.data.isEmpty()
                    // Only a first-page response replaces the list; later pages append to it.
                    if (lastId.isEmpty()) photos.clear()
                    photos.addAll(response.data)
                    adapter.notifyDataSetChanged()
                    binding?.photosProgress?.visibility = View.GONE
                    // The empty message depends on the whole list, so an empty later page keeps it
                    // hidden.
                    binding?.noPhotosMessage?.visibility = if (photos.isEmpty()) View.VISIBLE else View.GONE
                    // The pending id is cleared before the lookup so that later pages never open
                    // it again; a photo missing from this page is requested by id.
                    assetId?.let { id ->
                        assetId = null
                        val photo = photos.firstOrNull { it.id == id }
                        if (photo != null) openPhoto(photo) else fetchPhoto(id)
                    }
                }

                override fun onCustomError(e: Throwable) {
                    isLoading = false
                    binding?.photosProgress?.visibility = View.GONE
                    // The same random id goes into the shown message and the Firebase report, so
                    // the two can be matched.
                    val uuid = UUID.randomUUID().toString()
                    ErrorDialog.newInstance(activity).displayError(Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"))
                    Utils.sendExceptionDetailsToFirebase(e, uuid, "getPhotos")
                }

                // Only the loading state is reset and no message is shown; a later scroll can
                // request a next page again.
                override fun onNoNetworkConnection() {
                    isLoading = false
                    binding?.photosProgress?.visibility = View.GONE
                }
            }))
    }

    /** A linked photo that is not in the first page, asked for by id (photos/getPhoto). */
    private fun fetchPhoto(id: String) {
        mCompositeSubscription.add(TalnoTecApp.apiServiceInstance.getPhoto(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<GetPhotoResponse>() {
                override fun onCompleted() {}

                override fun onNext(response: GetPhotoResponse) {
                    // A response without data is handled like a failure.
                    response.data?.let { openPhoto(it) } ?: showInvalidPhoto()
                }

                override fun onCustomError(e: Throwable) {
                    showInvalidPhoto()
                }

                // Without a network nothing is shown, and because the asset id was already
                // cleared, the link is not tried again.
                override fun onNoNetworkConnection() {}
            }))
    }

    private fun showInvalidPhoto() {
        ErrorDialog.newInstance(activity).displayError(getString(R.string.something_went_wrong), getString(R.string.invalid_photo))
    }

    private fun openPhoto(photo: Photo) {
        NavigationRouter.openDismissibleSinglePhotoActivity(requireContext(), photo.url)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // With the binding null, late callbacks skip their view updates through the null-safe
        // calls; clear() cancels pending requests but leaves the composite usable for the next
        // view.
        binding = null
        mCompositeSubscription.clear()
    }

    private inner class PhotosAdapter : RecyclerView.Adapter<PhotosAdapter.Holder>() {
        inner class Holder(val binding: PhotoItemBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(PhotoItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount(): Int = photos.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val photo = photos[position]
            // Glide is tied to the fragment's lifecycle, and the placeholder shows until the image
            // arrives.
            Glide.with(this@PhotosFragment).load(photo.url).placeholder(R.drawable.text_placeholder).into(holder.binding.photoImage)
            holder.itemView.setOnClickListener { openPhoto(photo) }
        }
    }

    companion object {
        private const val COLUMNS = 3
    }
}
