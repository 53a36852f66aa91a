/*
 * Shows a bottom sheet that steps through one image per version note, with a ViewPager2 for the
 * text pages and a single ImageView for the picture. newInstance stores the notes in the
 * arguments. onCreateView turns each note into a ToolTipScreen, builds the pager and wires the
 * buttons. onViewCreated loads the first image with Glide and arranges for the sheet to open
 * expanded. Each forward tap moves the pager on, shows a blank white bitmap sized like the first
 * image, and loads the next page's image into a tracked target. A failed image load closes the
 * sheet, and the finish button takes the forward button's place on the last page.
 */
package com.talnotec.app.dialogs.version

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.talnotec.app.R
import com.talnotec.app.databinding.ToolTipsBottomSheetBinding
import com.talnotec.app.modifyTopCorners
import com.talnotec.app.utility.Utils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ToolTipsBottomSheet : BottomSheetDialogFragment() {
    /**
     * Gets one entry per version note in onCreateView. The pager adapter receives an array copy of
     * this list, while showNextStep reads images from the list itself by pager index.
     */
    val tooltipsArrayList = arrayListOf<ToolTipScreen>()
    /**
     * White bitmap with the first image's intrinsic size. It stays null until the first image has
     * loaded.
     */
    private var dummyBitmap: Bitmap? = null
    /**
     * Target of the latest page-image load, kept so that the next showNextStep can cancel it.
     */
    private var pageImageTarget: CustomTarget<Bitmap>? = null

    companion object {
        const val TAG = "ToolTipsBottomSheetDialogFragment"
        private const val SHEET_CORNER_RADIUS: Float = 16.0f
        private const val VERSION_ARRAY = "VERSION_ARRAY"
        fun newInstance(versionNotes: Array<String>): ToolTipsBottomSheet {
            return ToolTipsBottomSheet().apply {
                arguments = Bundle().apply {
                    putStringArray(VERSION_ARRAY, versionNotes)
                }
            }
        }
    }

    /**
     * Throws if the fragment has no arguments or no notes array, so instances must come from
     * newInstance.
     */
    private fun getVersionNotes(): Array<String> = requireArguments().getStringArray(
        VERSION_ARRAY
    ) ?: throw IllegalStateException("Required value was null.")

    private lateinit var binding: ToolTipsBottomSheetBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Each note string becomes the image path. Title and description are copied from
        // FIRST_SCREEN, and sortOrder is the zero-based index, so three notes give orders 0, 1 and
        // 2.
        getVersionNotes().forEachIndexed { index, versionNote ->
            val toolTip = ToolTipScreen(
                ToolTipScreen.FIRST_SCREEN.title,
                ToolTipScreen.FIRST_SCREEN.description,
                versionNote, index
            )
            tooltipsArrayList.add(toolTip)
        }

        binding = ToolTipsBottomSheetBinding.inflate(inflater, container, false)
            .apply {
                viewPager.adapter =
                    TooltipsTextAdapter(requireActivity(), tooltipsArrayList.toTypedArray())
                btnActionForward.setOnClickListener {
                    showNextStep()
                }
                btnFinish.setOnClickListener {
                    dismissBottomSheet()
                }

                ivClose.setOnClickListener { dismissBottomSheet() }
            }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        modifyTopCorners(binding.tutorialParentContainer, SHEET_CORNER_RADIUS)
        binding.progressBar.visibility = View.VISIBLE

        // The first page's image loads straight into the ImageView. At least one note is required,
        // because index 0 is read here.
        val builder: RequestBuilder<Drawable> = Glide
            .with(requireActivity())
            .load(
                Utils.addHeadersToGlideUri(
                    Uri.parse(tooltipsArrayList[0].image)
                )
            )
            .dontTransform()
            .listener(object : RequestListener<Drawable> {
                // Returning false lets Glide still apply the error drawable after dismiss has been
                // called.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    dismiss()
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Blank image of the same size, shown while the next page loads
                    resource?.intrinsicHeight?.let { height ->
                        resource.intrinsicWidth.let { width ->
                            val dummyBitmapCreation =
                                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                            // A new ARGB_8888 bitmap starts fully transparent, so it is painted
                            // white.
                            val canvas = Canvas(dummyBitmapCreation)
                            canvas.drawColor(Color.WHITE)
                            dummyBitmap = dummyBitmapCreation
                        }
                    }

                    binding.progressBar.visibility = View.GONE


                    // Returning false lets Glide place the drawable into the ImageView itself.
                    return false
                }
            })
            .placeholder(R.drawable.text_placeholder)
            .error(R.drawable.text_placeholder)
        builder.into(binding.imageView)
        // With a single note the first page is also the last, so the finish button shows from the
        // start.
        if (getVersionNotes().size == 1) {
            binding.btnActionForward.visibility = View.GONE
            binding.btnFinish.visibility = View.VISIBLE
        }
        // Only registers dialog listeners here; the expansion happens when the dialog is shown.
        expandFullBottomSheet()
    }

    /**
     * Supplies the pager's text pages; every page receives the whole array plus its own position.
     */
    private class TooltipsTextAdapter(
        private val fragmentActivity: FragmentActivity,
        private val arrayOfToolTips: Array<ToolTipScreen>
    ) : FragmentStateAdapter(fragmentActivity) {

        override fun getItemCount(): Int = arrayOfToolTips.size

        override fun createFragment(position: Int): Fragment {
            return TooltipsTextFragment.newInstance(position, arrayOfToolTips)
        }

        override fun onBindViewHolder(
            holder: FragmentViewHolder,
            position: Int,
            payloads: MutableList<Any>
        ) {
            // FragmentStateAdapter tags its fragments as "f" followed by the item id, which by
            // default equals the position. A fragment that already exists is updated through
            // setContent instead of being rebound.
            val fragment: Fragment? = fragmentActivity.supportFragmentManager.findFragmentByTag("f" + holder.itemId)
            if (fragment is TooltipsTextFragment) {
                fragment.setContent(position, arrayOfToolTips)
            } else {
                super.onBindViewHolder(holder, position, payloads)
            }
        }
    }

    private fun showNextStep() {
        // Loads still running for earlier pages are cancelled, so a late one cannot replace this
        // page's image. The white bitmap holds the space until the next image arrives. It is null
        // if the first image has not finished loading.
        Glide.with(this).clear(binding.imageView)
        pageImageTarget?.let { Glide.with(this).clear(it) }
        binding.imageView.setImageBitmap(dummyBitmap)
        // The index moves first, so the load below reads the new page's entry; going from page 0
        // loads entry 1.
        binding.viewPager.setCurrentItem(binding.viewPager.currentItem + 1, true)
        binding.progressBar.visibility = View.VISIBLE
        val builder: RequestBuilder<Bitmap> = Glide
            .with(this)
            .asBitmap()
            .dontTransform()
            .load(
                Utils.addHeadersToGlideUri(
                    Uri.parse(
                        tooltipsArrayList[binding.viewPager.currentItem].image
                    )
                )
            )

        // The image goes into a CustomTarget rather than the ImageView, so the white bitmap stays
        // until a bitmap arrives, and the progress bar is hidden at that moment.
        pageImageTarget = builder.into(object : CustomTarget<Bitmap>() {
            override fun onLoadCleared(placeholder: Drawable?) {}

            // A failed page image closes the whole sheet.
            override fun onLoadFailed(errorDrawable: Drawable?) {
                dismiss()
            }

            override fun onResourceReady(
                resource: Bitmap, transition: Transition<in Bitmap>?
            ) {
                binding.progressBar.visibility = View.GONE
                binding.imageView.setImageBitmap(resource)
            }
        })
        // The buttons follow the new index. With 3 notes, index 1 gives 2 < 3 and keeps the
        // forward button; index 2 gives 3 == 3 and shows the finish button.
        if (binding.viewPager.currentItem + 1 < getVersionNotes().size) {
            binding.btnActionForward.visibility = View.VISIBLE
            binding.btnFinish.visibility = View.GONE
        } else if (binding.viewPager.currentItem + 1 == getVersionNotes().size) {
            binding.btnActionForward.visibility = View.GONE
            binding.btnFinish.visibility = View.VISIBLE
        }
    }

    /**
     * Assigned in the show listener, so it is null until the dialog is first shown.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    private fun expandFullBottomSheet() {
        dialog?.apply {
            // Dismissing the dialog by any route also runs dismissBottomSheet.
            setOnDismissListener { dismissBottomSheet() }
        }
        dialog?.setOnShowListener {
            val bottomSheetDialog = it as BottomSheetDialog
            // This is Material's own sheet container; if it cannot be found, the listener throws
            // rather than going on without a behavior.
            val bottomSheet =
                bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                    ?: throw NullPointerException()
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
            bottomSheetBehavior?.apply {
                // The sheet ends expanded. skipCollapsed makes it pass over the collapsed state
                // when it is hidden after being expanded.
                state = BottomSheetBehavior.STATE_COLLAPSED
                state = BottomSheetBehavior.STATE_EXPANDED
                skipCollapsed = true
            }
        }
    }

    private fun dismissBottomSheet() {
        // Resets the pager to the first page, closes the sheet, and then detaches the adapter from
        // the pager.
        binding.viewPager.setCurrentItem(0)
        dismiss()
        binding.viewPager.adapter = null
    }
}
