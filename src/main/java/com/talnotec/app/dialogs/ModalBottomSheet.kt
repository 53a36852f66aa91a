/*
 * The sheet is created empty and filled by textOfInputs, whose values onCreateView reads once, so
 * textOfInputs must come before the view is created. onCreateView draws the username with its
 * colour, the role, the about text and the avatar; onStart expands the sheet when
 * orientationPortrait is false.
 */
package com.talnotec.app.dialogs

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.talnotec.app.R
import com.talnotec.app.databinding.AvatarBottomsheetBinding

/** The profile sheet of a user tapped in a post, comment or live comment. */
class ModalBottomSheet : BottomSheetDialogFragment() {

    companion object {
        /**
         * Returns an empty sheet; call textOfInputs on it before showing it.
         */
        fun newModalBottomSheet(): ModalBottomSheet = ModalBottomSheet()
    }

    private var avatarUrl: String? = null
    private var about: String? = null
    private var username = ""
    private var color = ""
    private var roleId = ""
    private var roleLabel = ""
    private var userId = ""
    /**
     * Defaults to portrait, so onStart keeps the sheet's usual height unless textOfInputs passes
     * false.
     */
    private var orientationPortrait = true

    fun textOfInputs(
        avatarUrl: String?, about: String?, username: String, color: String,
        roleId: String, roleLabel: String, userId: String, orientationPortrait: Boolean
    ) {
        this.avatarUrl = avatarUrl
        this.about = about
        this.username = username
        this.color = color
        this.roleId = roleId
        this.roleLabel = roleLabel
        this.userId = userId
        this.orientationPortrait = orientationPortrait
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = AvatarBottomsheetBinding.inflate(inflater, container, false)
        binding.usernameTextView.text = username
        // parseColor throws on text it cannot read, such as an empty string; runCatching turns
        // that into null, so the username keeps the layout's colour.
        runCatching { Color.parseColor(color) }.getOrNull()?.let { binding.usernameTextView.setTextColor(it) }
        binding.roleLabelTextView.text = roleLabel
        binding.aboutTextView.text = about.orEmpty()
        // Blank about text, such as " ", hides the view instead of leaving an empty gap.
        binding.aboutTextView.visibility = if (about.isNullOrBlank()) View.GONE else View.VISIBLE
        // A blank URL shows the placeholder directly; otherwise Glide shows it until the image
        // loads.
        if (avatarUrl.isNullOrBlank()) binding.avatarView.avatarImage.setImageResource(R.drawable.new_user_image_gray)
        else Glide.with(this).load(avatarUrl).placeholder(R.drawable.new_user_image_gray).into(binding.avatarView.avatarImage)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // In landscape (live stream) the sheet opens fully, as its peek height would hide it.
        if (!orientationPortrait) (dialog as? BottomSheetDialog)?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
