/*
 * Drives the user profile settings screen. It loads the signed-in user through splashProvider,
 * fills the name, username and about fields and the avatar, tracks edits against that loaded copy,
 * and sends changes or an account deletion request through the presenter. An integer view state in
 * currentState (read-only, locked, editing, no network) decides which fields and the save button
 * are enabled, and text watchers switch between locked and editing by comparing trimmed field text
 * with currentUser. Username edits pass through handleUsernameState and onStateChanged, which
 * recolour the field, may start a delayed server check and set usernameValid, which gates saving.
 * A broadcast receiver registered in onViewCreated and unregistered in onDestroyView shows either
 * the scheduled-deletion warning or the delete link.
 */
package com.talnotec.app.main.settings

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.IntDef
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.talnotec.app.R
import com.talnotec.app.authentication.ui.splashscreen.SplashProvider
import com.talnotec.app.authentication.ui.splashscreen.SplashProviderResponse
import com.talnotec.app.common.BackHandlerFragment
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.data.models.response.homefeed.DeleteUserResponse
import com.talnotec.app.data.models.response.homefeed.User
import com.talnotec.app.data.models.response.settings.ModifyUserResponse
import com.talnotec.app.data.models.response.settings.UserResponse
import com.talnotec.app.data.models.response.settings.UserValidationResponse
import com.talnotec.app.databinding.FragmentUserSettingsBinding
import com.talnotec.app.dialogs.ErrorDialog
import com.talnotec.app.main.livestream.LiveStreamFeedActivity
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.mediapicker.MediaPickerDialog
import com.talnotec.app.main.mediapicker.MediaPickerRequest
import com.talnotec.app.main.navigation.MenuItem
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.navigation.Routes
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.talnotec.app.utility.DateUtils
import com.talnotec.app.utility.SnackbarHelper
import com.talnotec.app.utility.UserDetails
import com.talnotec.app.utility.Utils
import com.talnotec.app.utility.customviews.EditTextOutputControllerWidget

import java.io.File
import java.util.UUID
import java.util.regex.Pattern

import javax.inject.Inject

import kotlin.annotation.AnnotationRetention

import kotlinx.coroutines.launch

/**
 * Receives presenter results through UserSettingsView and picker button presses through
 * MediaPickerDialog.MediaDialogCallback; its onBackPressed override always returns true.
 */
class SettingsFragment :
    BackHandlerFragment(),
    UserSettingsView,
    MediaPickerDialog.MediaDialogCallback {

    companion object {
        /**
         * Used for all eight radii of the border built in applyRoundedBorder, that is, an x and a
         * y radius for each of the four corners.
         */
        const val AVATAR_CORNER_RADIUS = 16.0F
        /**
         * A trimmed username shorter than 6 characters fails validateForm and, while typing, leads
         * to STATE_LESS_CHARACTERS, which turns the field red.
         */
        private const val MIN_USERNAME_LENGTH = 6
        /**
         * First and last names shorter than 3 characters after trimming fail validateForm.
         */
        private const val INPUT_DATA_LIMIT_CHARACTERS = 3

        /**
         * Bundle keys shared by saveContent and restoreContent.
         */
        private const val EXTRA_SAVED_STATE = "extra_saved_state"
        private const val EXTRA_SAVED_USER = "extra_saved_user"
        private const val EXTRA_SAVED_URI = "extra_saved_uri"

        /**
         * Passed to MediaPickerRequest.start and matched in onActivityResult; both codes end in
         * onAvatarChanged.
         */
        private const val REQUEST_CODE_TAKE_PICTURE = 100
        private const val REQUEST_CODE_PICK_FROM_GALLERY = 101

        /**
         * View states. The ViewState IntDef lists the same four values, and updateViewState throws
         * for any other. A bundle without a saved state yields 0, which is STATE_READ_ONLY.
         */
        private const val STATE_READ_ONLY = 0
        private const val STATE_LOCKED = 1
        private const val STATE_EDITING = 2
        private const val STATE_NO_NETWORK = 3

        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }

    /**
     * Created in onViewCreated; onDestroyView unregisters it from the host activity.
     */
    private lateinit var broadcastReceiverProfile: BroadcastReceiver

    private var snackbarHelper: SnackbarHelper? = null
    /**
     * Replaced by a new UserSettingsPresenterImpl whenever onAttach runs, and told to unsubscribe
     * in onPause.
     */
    private var presenter: UserSettingsPresenter? = null
    /**
     * Filled by the Dagger component in onCreateView; loadCurrentUser needs it, so injection must
     * finish before onResume.
     */
    @Inject
    lateinit var splashProvider: SplashProvider

    @ViewState
    private var currentState = STATE_READ_ONLY
    /**
     * Makes sure UsernameTextWatcher is added once. Until it is true, handleUsernameState returns
     * at once, so text set before the first successful load starts no username check.
     */
    private var isUsernameWatcherSet = false

    /**
     * Uri.EMPTY means no new avatar was picked. Any other value makes areUserDetailsModified
     * report a change and makes updateUserDetails upload the image as a File; fillFormData sets it
     * back to Uri.EMPTY.
     */
    private var selectedImageUri: Uri? = Uri.EMPTY
    /**
     * The server copy that form fields are compared against and that fillFormData and resetState
     * restore the form from.
     */
    private var currentUser: AuthorizationResponse? = null

    /**
     * Set just before handleUsernameSpecialCharacters rewrites the username text, so the watcher
     * call caused by that setText takes the cleanup branch instead of running the full username
     * handling again.
     */
    private var skipNextUsernameState: Boolean = false
    /**
     * Captured in onViewCreated before any recolouring, so resetUsernameColors can restore the
     * label's original colours.
     */
    private lateinit var defaultColor: ColorStateList
    /**
     * Cleared by a too-short or rejected username. It gates the save button in
     * configureUsernameContainer and setupEditingState, and a false value makes
     * areUserDetailsTheSame return false.
     */
    private var usernameValid = true
    /**
     * Makes the offline prefill from UserDetails and its snackbar happen only on the first resume;
     * every resume, online or not, clears it.
     */
    private var oneTimeEnterScreen = true

    /**
     * Built in initListeners together with the click handler that shows it.
     */
    private var mediaPickerDialog: MediaPickerDialog? = null
    /**
     * Delays usernameValidator by 500 ms so that only the text in place after typing pauses is
     * sent for validation.
     */
    private val userValidationHandler = Handler()

    lateinit var binding: FragmentUserSettingsBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = FragmentUserSettingsBinding.inflate(inflater, container, false)
        // Injection runs here, before onResume can call loadCurrentUser, which depends on
        // splashProvider.
        com.talnotec.app.main.dependencies.DaggerDataAccessComponent
            .builder()
            .build()
            .inject(this)
        return binding.getRoot()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Clips the avatar image to its background outline.
        binding.profilePicture.setClipToOutline(true)
        // Read before any username state runs, so it holds the layout's own colours.
        defaultColor = binding.usernameText.getTextColors()

        // restoreContent may call onUserChanged, which touches binding views, so it must run after
        // inflation, as it does here.
        savedInstanceState?.let {
            restoreContent(it)
        }

        // Keeps the soft keyboard closed when the screen opens.
        this.requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        snackbarHelper = SnackbarHelper(this.activity)

        // Wires the about field's counter and save-button callbacks to textController, with a
        // limit of 255 characters.
        setUpEditTextController()

        // On losing focus the counter is hidden. On gaining focus it is shown only once the text
        // is longer than 205 characters, and aboutMeFocusGained runs in a coroutine bound to the
        // fragment's lifecycle.
        binding.aboutMeDetails.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                binding.inputTextCharsLeft.visibility = View.GONE
            } else {
                if (binding.aboutMeDetails.text.length > 205) {
                    binding.inputTextCharsLeft.visibility = View.VISIBLE
                }
                lifecycleScope.launch {
                    binding.aboutMeDetails.aboutMeFocusGained(this@SettingsFragment)
                }
            }
        }

        // With a deletion date set, the warning shows the formatted date and the delete link is
        // hidden. Without one, the link is shown only when roleId compares below "5" as a string;
        // otherwise both views keep their layout visibility.
        if (UserDetails.getInstance().user.deletionDate != null) {
            binding.constraintAccountDeletionWarning.visibility = View.VISIBLE
            val spannedText = spannedStringDeletionDate()
            binding.textViewAccountDeletionWarning.text = spannedText
            binding.textViewDeletion.visibility = View.GONE
        } else if (UserDetails.getInstance().user.roleId < "5" &&
            UserDetails.getInstance().user.deletionDate == null
        ) {
            binding.constraintAccountDeletionWarning.visibility = View.GONE
            binding.textViewDeletion.visibility = View.VISIBLE
        }

        // Repeats the same choice for later broadcasts, keyed on the deletion-date extra; a
        // missing extra counts as empty. The warning text itself is still built from UserDetails
        // by spannedStringDeletionDate.
        broadcastReceiverProfile = object : BroadcastReceiver() {
            override fun onReceive(
                context: Context?,
                intent: Intent?,
            ) {
                // The null-safe equals is false when the intent or its action is null, so such
                // broadcasts are ignored.
                if (intent?.action.equals("authentication_received_user_date")) {
                    val dateDeletion = intent?.getStringExtra("userdetails_deletiondate") ?: ""
                    if (dateDeletion != "") {
                        binding.constraintAccountDeletionWarning.visibility = View.VISIBLE
                        val spannedText = spannedStringDeletionDate()
                        binding.textViewAccountDeletionWarning.text = spannedText
                        binding.textViewDeletion.visibility = View.GONE
                    } else if (UserDetails.getInstance().user.roleId < "5" &&
                        dateDeletion == ""
                    ) {
                        binding.constraintAccountDeletionWarning.visibility = View.GONE
                        binding.textViewDeletion.visibility = View.VISIBLE
                    }
                }
            }
        }

        // Saving starts disabled and is enabled only through the view states or textController.
        enableSaveButton(false)

        // Both links open the same dialog: true keeps the deletion wording, false swaps in the
        // keep-account texts. In both cases confirming calls presenter.deleteUser.
        binding.textViewDeletion.setOnClickListener {
            showDeleteConfirmationDialog(true)
        }
        binding.keepAccountDeletionWarning.setOnClickListener {
            showDeleteConfirmationDialog(false)
        }
        // Only this action reaches the receiver, which checks it again before acting.
        val filter = IntentFilter()
        filter.addAction("authentication_received_user_date")
        requireActivity().registerReceiver(broadcastReceiverProfile, filter)
    }

    /**
     * Builds "label:" plus a newline, then bold "Month Day<suffix>, Year". deletionDate is a
     * numeric string of seconds turned into milliseconds by the factor 1000; a null date throws at
     * the !!. The suffix follows the day string: "1", "21", "31" get "st", "2", "22" get "nd",
     * "3", "23" get "rd", all others "th", so "11" gives "11th" and "22" gives "22nd".
     */
    private fun spannedStringDeletionDate(): SpannedString {
        val builder = SpannableStringBuilder()
        val dayOfTheMonth =
            DateUtils.dayOfMonthDeletion(UserDetails.getInstance().user.deletionDate!!.toLong() * 1000L)
        var suffix = "th"
        when (dayOfTheMonth) {
            "1", "21", "31" -> suffix = "st"
            "2", "22" -> suffix = "nd"
            "3", "23" -> suffix = "rd"
        }
        builder.append(getString(R.string.account_deleted_on))
        builder.append(":")
        builder.append("\n")
        // Arguments are evaluated left to right, so the start is the length before the append and
        // the end, read from the builder that append returns, is the length after it. The span
        // covers exactly the appended text.
        builder.setSpan(
            StyleSpan(Typeface.BOLD),
            builder.length,
            builder.append(DateUtils.month(UserDetails.getInstance().user.deletionDate!!.toLong() * 1000L)).length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
        )
        // Appended without a span, and the preceding span is INCLUSIVE_EXCLUSIVE, so text added at
        // its end stays outside it and this space is not bold.
        builder.append(" ")
        builder.setSpan(
            StyleSpan(Typeface.BOLD),
            builder.length,
            builder.append(DateUtils.dayOfMonthDeletion(UserDetails.getInstance().user.deletionDate!!.toLong() * 1000L)).length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
        )
        builder.setSpan(
            StyleSpan(Typeface.BOLD),
            builder.length,
            builder.append(suffix).length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
        )
        builder.setSpan(
            StyleSpan(Typeface.BOLD),
            builder.length,
            builder.append(", ").length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
        )
        builder.setSpan(
            StyleSpan(Typeface.BOLD),
            builder.length,
            builder.append(DateUtils.year(UserDetails.getInstance().user.deletionDate!!.toLong() * 1000L)).length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
        )
        // Returns an immutable copy of the text and spans.
        return SpannedString(builder)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Does nothing when the fragment is no longer attached to an activity.
        activity?.unregisterReceiver(broadcastReceiverProfile)
    }

    /**
     * Sets the view's background to a transparent rectangle with rounded corners and an outline in
     * the given colour, whose width is read from a dimension resource. A null view leaves nothing
     * changed.
     */
    private fun applyRoundedBorder(
        view: View?,
        @ColorInt color: Int,
    ) {
        val border = GradientDrawable()
        border.shape = GradientDrawable.RECTANGLE
        border.cornerRadii =
            floatArrayOf(
                AVATAR_CORNER_RADIUS, AVATAR_CORNER_RADIUS,
                AVATAR_CORNER_RADIUS, AVATAR_CORNER_RADIUS,
                AVATAR_CORNER_RADIUS, AVATAR_CORNER_RADIUS,
                AVATAR_CORNER_RADIUS, AVATAR_CORNER_RADIUS,
            )
        border.setColor(ContextCompat.getColor(requireActivity(), android.R.color.transparent))
        val width =
            requireActivity().resources.getDimensionPixelSize(R.dimen.settings_colored_border_stroke)
        border.setStroke(width, color)
        view?.background = border
    }

    private fun restoreContent(savedState: Bundle) {
        // Restores what saveContent wrote. A missing entry gives a null user and state 0, which is
        // STATE_READ_ONLY. Without a user the form stays for onResume to fill.
        currentUser = savedState.getSerializable(EXTRA_SAVED_USER) as AuthorizationResponse?
        currentState = savedState.getInt(EXTRA_SAVED_STATE)
        // saveContent always writes this key, holding Uri.EMPTY unless an avatar had been picked.
        selectedImageUri = savedState.getParcelable(EXTRA_SAVED_URI)
        // The call reaches fillFormData, which sets selectedImageUri back to Uri.EMPTY.
        currentUser?.let { onUserChanged() }
    }

    private fun saveContent(outState: Bundle) {
        outState.putSerializable(EXTRA_SAVED_USER, currentUser)
        outState.putInt(EXTRA_SAVED_STATE, currentState)
        outState.putParcelable(EXTRA_SAVED_URI, selectedImageUri)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // State is written before super so it lands in the same bundle the framework saves.
        saveContent(outState)
        super.onSaveInstanceState(outState)
    }

    /**
     * addTextChangedListener adds to the watchers already on a field rather than replacing them,
     * and onUserChanged can call this more than once.
     */
    private fun initListeners() {
        val eventListener = TextWatcherHandler()
        val aboutMeTextHandler = AboutTextWatcherHandler()
        binding.firstName.addTextChangedListener(eventListener)
        binding.lastName.addTextChangedListener(eventListener)
        binding.aboutMeDetails.addTextChangedListener(aboutMeTextHandler)
        binding.saveButton.setOnClickListener(SaveButtonClickHandler())
        binding.profilePictureLayout.setOnClickListener(ProfilePictureClickHandler())
        binding.settingsParent.setOnClickListener(SettingsContainerHandler())

        // Restricted to photos; its button presses come back through onButtonClick.
        mediaPickerDialog =
            MediaPickerDialog(activity, MediaPickerDialog.PHOTOS_ONLY, this)
    }

    /**
     * A username watcher is added only once, however often a load succeeds.
     */
    private fun addUsernameTextHandler() {
        if (!isUsernameWatcherSet) {
            binding.username.addTextChangedListener(UsernameTextWatcher())
            isUsernameWatcherSet = true
        }
    }

    /**
     * Both overloads create a new presenter; whichever runs last leaves its instance in presenter.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        onAttach()
    }

    @Suppress("OverridingDeprecatedMember")
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        onAttach()
    }

    override fun onPause() {
        super.onPause()
        // Stops the presenter's work while the screen is not in front.
        presenter?.unSubscribe()
    }

    override fun onResume() {
        super.onResume()
        // Online, the user is fetched again on every resume. Offline, the first resume fills the
        // form from cached UserDetails and shows a snackbar, and every offline resume then
        // switches to the no-network state.
        if (Utils.isConnectedToInternet()) {
            loadCurrentUser()
            // Cleared here as well, so a later loss of connection does not refill the form from
            // the cache.
            oneTimeEnterScreen = false
        } else {
            if (oneTimeEnterScreen) {
                binding.firstName.setText(UserDetails.getInstance().user.firstName)
                binding.lastName.setText(UserDetails.getInstance().user.lastName)
                binding.username.setText(UserDetails.getInstance().user.username)
                binding.aboutMeDetails.setText(UserDetails.getInstance().user.about)
                if (!TextUtils.isEmpty(UserDetails.getInstance().user.avatarUrl)) {
                    Glide
                        .with(requireActivity())
                        .load(Utils.addHeadersToGlideUri(Uri.parse(UserDetails.getInstance().user.avatarUrl)))
                        .error(R.drawable.new_user_image_gray)
                        .into(binding.profilePicture)
                } else {
                    Glide
                        .with(requireActivity())
                        .load(R.drawable.new_user_image_gray)
                        .into(binding.profilePicture)
                }
                oneTimeEnterScreen = false
                snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
            }
            updateViewState(STATE_NO_NETWORK)
        }
    }

    private fun onAttach() {
        presenter = UserSettingsPresenterImpl(this)
    }

    /**
     * Stores the state before applying it, so code run while applying it already sees the new
     * value.
     */
    @Throws(IllegalArgumentException::class)
    private fun updateViewState(@ViewState state: Int) {
        currentState = state

        when (state) {
            STATE_READ_ONLY -> setupReadOnlyState()
            STATE_LOCKED -> setupLockedState()
            STATE_EDITING -> setupEditingState()
            STATE_NO_NETWORK -> setupNoNetworkState()
            else -> throw IllegalArgumentException("Unknown state for the view")
        }
    }

    /**
     * Identical to the no-network setup except that the progress bar is left as it is.
     */
    private fun setupReadOnlyState() {
        binding.firstName.isEnabled = false
        binding.lastName.isEnabled = false
        binding.username.isEnabled = false
        binding.aboutMeDetails.isEnabled = false
        enableSaveButton(false)
        binding.profilePictureLayout.isClickable = false
    }

    private fun setupNoNetworkState() {
        binding.progressBar.visibility = View.GONE
        binding.firstName.isEnabled = false
        binding.lastName.isEnabled = false
        binding.username.isEnabled = false
        binding.aboutMeDetails.isEnabled = false
        enableSaveButton(false)
        binding.profilePictureLayout.isClickable = false
    }

    /**
     * Fields become editable while saving stays disabled until something changes.
     */
    private fun setupLockedState() {
        binding.firstName.isEnabled = true
        binding.lastName.isEnabled = true
        binding.username.isEnabled = true
        binding.aboutMeDetails.isEnabled = true
        enableSaveButton(false)
        binding.profilePictureLayout.isClickable = true
    }

    /**
     * Save is enabled only while the about text is under 256 characters, and then only if
     * usernameValid is true. With 256 or more characters the button keeps whatever state it had.
     */
    private fun setupEditingState() {
        binding.firstName.isEnabled = true
        binding.lastName.isEnabled = true
        binding.username.isEnabled = true
        binding.aboutMeDetails.isEnabled = true
        if (binding.aboutMeDetails.text.length < 256) {
            enableSaveButton(usernameValid)
        }
        binding.profilePictureLayout.isClickable = true
    }

    /**
     * The background resource and the enabled flag are always changed together, so the button's
     * look matches whether it accepts clicks.
     */
    private fun enableSaveButton(enable: Boolean) {
        if (enable) {
            binding.saveButton.setBackgroundResource(R.drawable.rounded_corner_background_primary_color)
        } else {
            binding.saveButton.setBackgroundResource(R.drawable.rounded_corner_background_gray)
        }
        binding.saveButton.isEnabled = enable
    }

    /**
     * With no picked image it loads the server avatar through Utils.addHeadersToGlideUri, or the
     * grey placeholder when the URL is null or empty; otherwise it shows the picked URI. Failed
     * loads show the placeholder.
     */
    private fun loadProfilePicture() {
        if (Uri.EMPTY == selectedImageUri) {
            val avatarUrl = currentUser?.data?.avatarUrl
            if (!TextUtils.isEmpty(avatarUrl)) {
                Glide
                    .with(requireActivity())
                    .load(Utils.addHeadersToGlideUri(Uri.parse(avatarUrl)))
                    .error(R.drawable.new_user_image_gray)
                    .into(binding.profilePicture)
            } else {
                Glide
                    .with(requireActivity())
                    .load(R.drawable.new_user_image_gray)
                    .into(binding.profilePicture)
            }
        } else {
            Glide
                .with(requireActivity())
                .load(selectedImageUri)
                .error(R.drawable.new_user_image_gray)
                .into(binding.profilePicture)
        }
    }

    /**
     * Each setText below fires any watchers already attached, so detail and username handling run
     * while the fields are being filled one by one.
     */
    private fun fillFormData() {
        setLoadingEnabled(false)
        selectedImageUri = Uri.EMPTY

        // Precondition: currentUser must be loaded. Reaching this line without it throws.
        val user = currentUser ?: throw NullPointerException("User must be initialized before calling this method")

        // The platform value is applied before the fields are filled.
        user.data?.platform?.let {
            updateViewByPlatformType(it)
        }
        binding.firstName.setText(user.data?.firstName)
        binding.lastName.setText(user.data?.lastName)
        binding.username.setText(user.data?.username)
        binding.aboutMeDetails.setText(user.data?.about)
        loadProfilePicture()
    }

    /**
     * Only "email" changes the layout; any other platform leaves its defaults.
     */
    private fun updateViewByPlatformType(platform: String) {
        when (platform) {
            "email" -> configureEmailPlatformView()
        }
    }

    /**
     * Email accounts get the pencil icon, a visible save button and focusable fields with a
     * cursor.
     */
    private fun configureEmailPlatformView() {
        binding.profilePictureType.setText(R.string.fa_icon_pencil)
        binding.saveButton.visibility = View.VISIBLE
        binding.firstName.isFocusable = true
        binding.firstName.isCursorVisible = true

        binding.lastName.isFocusable = true
        binding.lastName.isCursorVisible = true

        binding.username.isFocusable = true
        binding.username.isCursorVisible = true
    }

    /**
     * For email accounts it trims the username as getStringFromEditText does, runs it through
     * handleUsernameState, then picks editing or locked according to areUserDetailsModified. Other
     * platforms change nothing.
     */
    private fun updateStateByPlatformType(platform: String) {
        when (platform) {
            "email" -> {
                val chars: CharSequence = binding.username.text.toString()
                var st = 0
                var et = chars.length - 1
                var checkCharFromBeginning = false
                while (st <= et) {
                    val index = if (!checkCharFromBeginning) st else et
                    val value = chars[index]
                    if (!checkCharFromBeginning) {
                        if (value <= ' ') {
                            st++
                        } else {
                            checkCharFromBeginning = true
                        }
                    } else {
                        if (value <= ' ') {
                            et--
                        } else {
                            break
                        }
                    }
                }
                // When the text is all whitespace, st passes et, so st ends at the length and
                // subSequence(st, et + 1) is empty; for "   " this is subSequence(3, 3).
                val usernameText = chars.subSequence(st, et + 1).toString()
                handleUsernameState(usernameText)
                updateViewState(
                    if (areUserDetailsModified()) {
                        STATE_EDITING
                    } else {
                        STATE_LOCKED
                    },
                )
            }
        }
    }

    private fun loadCurrentUser() {
        splashProvider.authorise(object : SplashProviderResponse.Callback<AuthorizationResponse> {
            override fun onResult(result: AuthorizationResponse) {
                PersistedPreferences.getInstance().persistUserDetails(requireActivity(), result)

                // Every result is persisted, but while the user is editing the form is left alone
                // so unsaved edits are not overwritten.
                if (isUserDataEdited) return

                currentUser = result
                // A null about becomes "", so an empty about field, which reads as "", compares
                // equal instead of being seen as modified.
                if (currentUser?.data?.about == null) {
                    currentUser?.data?.about = ""
                }
                User.userTypeColor(
                    currentUser?.data?.roleId,
                    context,
                    true,
                )
                // On the first load the username watcher is not yet added, so handleUsernameState
                // returns early and the server's own username starts no check.
                onUserChanged()
                UserDetails.getInstance().updateUserData(currentUser)
                addUsernameTextHandler()
                // Forces locked after onUserChanged, whatever state the platform handling chose.
                updateViewState(STATE_LOCKED)
            }

            override fun onError(
                throwable: Throwable?,
                errorMessage: String?,
            ) {
                // A fresh random UUID is passed both to Utils.sendExceptionDetailsToFirebase and
                // into the dialog message, so the report and the message carry the same id.
                setLoadingEnabled(false)
                val uuid = UUID.randomUUID().toString()
                Utils.sendExceptionDetailsToFirebase(
                    throwable,
                    uuid,
                    "SettingsFragment/onError",
                )
                // Any exception while showing the dialog is only logged, so the unauthorized check
                // below still runs.
                @Suppress("TooGenericExceptionCaught")
                try {
                    ErrorDialog
                        .newInstance(context)
                        .displayError(
                            Utils.getErrorMessageOrDefault(
                                Utils.errorMessageWithUuid(
                                    throwable,
                                    uuid,
                                    "default_message_error_uuid",
                                ),
                                R.string.try_again_later,
                                context,
                            ),
                        )
                } catch (e: Exception) {
                    e.message?.let {
                        Log.e("Error dialog", it)
                    }
                }
                // An unauthorized failure logs the user out through NavigationRouter.
                if (Utils.isUnauthorizedRequest(throwable)) {
                    NavigationRouter.logOut(requireActivity())
                }
            }

            override fun onNoNetwork() {
                updateViewState(STATE_NO_NETWORK)
            }
        })
    }

    /**
     * The platform state is set first, and listeners are added only when that left the state other
     * than read-only. For an email user it becomes locked or editing, so listeners are attached;
     * for other platforms on a first load it stays read-only and none are.
     */
    private fun onUserChanged() {
        currentUser?.data?.platform?.let {
            updateStateByPlatformType(it)
        }
        if (currentState != STATE_READ_ONLY) {
            initListeners()
        }
        fillFormData()
    }

    /**
     * True only in the editing state; back presses and loadCurrentUser check it.
     */
    val isUserDataEdited: Boolean
        get() = currentState == STATE_EDITING

    private fun setLoadingEnabled(isLoading: Boolean) {
        binding.progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    override fun onUserModified(modifyUserResponse: ModifyUserResponse) {
        Toast.makeText(activity, R.string.user_settings_saved, Toast.LENGTH_SHORT).show()
        // Locking before reloading makes isUserDataEdited false, so loadCurrentUser applies the
        // fresh server data.
        updateViewState(STATE_LOCKED)
        loadCurrentUser()
        clearFocusAllFields()
    }

    private fun clearFocusAllFields() {
        binding.lastName.clearFocus()
        binding.firstName.clearFocus()
        binding.username.clearFocus()
        binding.aboutMeDetails.clearFocus()
    }

    /**
     * The host activity must be a BaseActivity; the cast throws otherwise.
     */
    override fun onUserDeleted(deletedUserResponse: DeleteUserResponse?) {
        (activity as BaseActivity).authorizeUser()
        snackbarHelper?.showSnackBarWithText(deletedUserResponse?.message)
    }

    override fun onValidateUserName(userValidationResponse: UserValidationResponse) {
        // The boolean from the server picks the green valid state or the red invalid one.
        if (userValidationResponse.userValidationResponse) {
            onStateChanged(UsernameState.STATE_USERNAME_VALID)
        } else {
            onStateChanged(UsernameState.STATE_USERNAME_INVALID)
        }
    }

    /**
     * Tints the label and the field background with the colour resource; mutate lets the filter
     * change this field's drawable without touching others that share the same drawable state.
     * Save is re-evaluated only while the about text is under 256 characters.
     */
    private fun configureUsernameContainer(
        @ColorRes color: Int,
        validateButton: Boolean,
    ) {
        binding.usernameText.setTextColor(resources.getColor(color))
        binding.username.background
            .mutate()
            .setColorFilter(resources.getColor(color), PorterDuff.Mode.SRC_ATOP)
        usernameValid = validateButton
        if (binding.aboutMeDetails.text.length < 256) {
            enableSaveButton(usernameValid)
        }
    }

    /**
     * Removes every character other than ASCII letters, digits, dot and underscore, so "john doe!"
     * becomes "johndoe", then puts the cursor at the end. The setText call fires the username
     * watcher, which sees skipNextUsernameState.
     */
    private fun handleUsernameSpecialCharacters() {
        showToast(R.string.username_invalid)
        val newValue = getStringFromEditText(binding.username).replace("[^a-zA-Z0-9._]".toRegex(), "")
        val selection = newValue.length
        binding.username.setText(newValue)
        binding.username.setSelection(selection)
    }

    /**
     * Presenter errors only hide the progress bar here.
     */
    override fun onError(throwable: Throwable?) {
        setLoadingEnabled(false)
    }

    override fun showLoading() {
        setLoadingEnabled(true)
    }

    override fun hideLoading() {
        setLoadingEnabled(false)
    }

    /**
     * The picture is loaded again on each call, so a picked image appears at once; the state then
     * follows whether anything differs from currentUser.
     */
    private fun handleDetailsChange() {
        loadProfilePicture()
        if (areUserDetailsModified()) {
            updateViewState(STATE_EDITING)
        } else {
            updateViewState(STATE_LOCKED)
        }
    }

    /**
     * The about text is compared untrimmed while the stored about is trimmed, so a stored "hi"
     * against a field holding "hi " counts as modified.
     */
    private fun areUserDetailsModified(): Boolean {
        val firstName = getStringFromEditText(binding.firstName)
        val lastName = getStringFromEditText(binding.lastName)
        val username = getStringFromEditText(binding.username)
        val about = binding.aboutMeDetails.text.toString()
        return selectedImageUri != Uri.EMPTY || !areUserDetailsTheSame(firstName, lastName, username, about)
    }

    /**
     * usernameValid is part of every clause, so when it is false the result is false and the form
     * counts as modified even if all four texts match.
     */
    private fun areUserDetailsTheSame(
        firstName: String?,
        lastName: String?,
        username: String?,
        about: String?,
    ): Boolean {
        val userFirstName =
            currentUser?.data?.firstName?.let {
                it.getStringFromString(it)
            }

        val userLastName =
            currentUser?.data?.lastName?.let {
                it.getStringFromString(it)
            }

        val userUsername =
            currentUser?.data?.username?.let {
                it.getStringFromString(it)
            }

        val userAbout =
            currentUser?.data?.about?.let {
                it.getStringFromString(it)
            }

        return firstName == userFirstName && usernameValid &&
            lastName == userLastName && usernameValid &&
            userUsername == username && usernameValid &&
            userAbout == about && usernameValid
    }

    /**
     * Trims characters up to and including ' ' from both ends of the argument, as
     * getStringFromEditText does.
     */
    private fun String.getStringFromString(stringInput: String): String {
        val chars: CharSequence = stringInput
        var st = 0
        var et = chars.length - 1
        var checkCharFromBeginning = false
        while (st <= et) {
            val index = if (!checkCharFromBeginning) st else et
            val value = chars[index]
            if (!checkCharFromBeginning) {
                if (value <= ' ') {
                    st++
                } else {
                    checkCharFromBeginning = true
                }
            } else {
                if (value <= ' ') {
                    et--
                } else {
                    break
                }
            }
        }
        return chars.subSequence(st, et + 1).toString()
    }

    /**
     * Expects an already trimmed name. With no stored username, stored null never equals the
     * String argument, so the result is false.
     */
    private fun isUsernameTheSame(newUsername: String): Boolean {
        val savedUsername: String? = this.currentUser?.data?.username

        val userUsername =
            savedUsername?.let {
                it.getStringFromString(it)
            }

        return userUsername == newUsername
    }

    private fun isInputDataTooShort(inputData: String): Boolean = inputData.length < INPUT_DATA_LIMIT_CHARACTERS

    /**
     * Counts characters of the given string, so callers pass trimmed text.
     */
    private fun isUsernameTooShort(username: String): Boolean = username.length < MIN_USERNAME_LENGTH

    /**
     * find reports any character outside letters, digits, dot and underscore; an empty string has
     * none and passes.
     */
    private fun isUsernameInvalid(username: String): Boolean = Pattern.compile("[^a-zA-Z0-9._]").matcher(username).find()

    /**
     * Checks first name, last name, then username, and stops at the first failure with its toast;
     * a first name "Al" has 2 characters and fails against the limit of 3.
     */
    private fun validateForm(): Boolean {
        if (isInputDataTooShort(getStringFromEditText(binding.firstName))) {
            showToast(R.string.first_name_min_length_3_chars_error)
            return false
        }
        if (isInputDataTooShort(getStringFromEditText(binding.lastName))) {
            showToast(R.string.last_name_min_length_3_chars_error)
            return false
        }
        if (isUsernameTooShort(getStringFromEditText(binding.username))) {
            showToast(R.string.username_min_length_6_chars_error)
            return false
        }
        return true
    }

    private fun showToast(@StringRes messageId: Int) {
        Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show()
    }

    private fun updateUserDetails() {
        val firstName = getStringFromEditText(binding.firstName)
        val lastName = getStringFromEditText(binding.lastName)
        val username = getStringFromEditText(binding.username)
        // A File is built from the picked URI's path only when an image was picked; otherwise no
        // avatar is sent.
        val avatar = if (selectedImageUri != Uri.EMPTY) selectedImageUri?.path?.let { File(it) } else null
        val about = getStringFromEditText(binding.aboutMeDetails)
        // The result arrives in onUserModified, or in onError.
        presenter?.updateUser(UserDetails.getInstance().id, firstName, lastName, username, avatar, about)
    }

    /**
     * Inflates the custom deletion layout, swapping in keep-account texts when request is false.
     * Confirming dismisses the dialog and, only when online, asks the presenter to delete the
     * user; otherwise a snackbar is shown. Cancel only dismisses.
     */
    private fun showDeleteConfirmationDialog(request: Boolean) {
        val builderSingle = AlertDialog.Builder(context)
        val inflater = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
        val contentView: View = inflater!!.inflate(R.layout.alert_dialog_account_deletion, null)
        builderSingle.setView(contentView)
        if (!request) {
            contentView.findViewById<TextView>(R.id.secondTextView)
                .text = resources.getString(R.string.keep_account_deletion_associated)
            contentView.findViewById<TextView>(R.id.textConfirm)
                .text = resources.getString(R.string.keep_account)
        }
        val alertDialog = builderSingle.create()
        contentView.findViewById<TextView>(R.id.textCancel).setOnClickListener {
            alertDialog.dismiss()
        }
        contentView.findViewById<TextView>(R.id.textConfirm).setOnClickListener {
            alertDialog.dismiss()
            if (Utils.isConnectedToInternet()) {
                presenter?.deleteUser(UserDetails.getInstance().id)
            } else {
                snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
            }
        }
        alertDialog.show()
        // A transparent window background lets the custom layout's own shape show, and the screen
        // behind is dimmed to 0.80.
        alertDialog.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT),
        )
        val windowAttributes = alertDialog.window?.attributes
        windowAttributes?.dimAmount = 0.80f
        alertDialog.window?.attributes = windowAttributes
        alertDialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    /**
     * Reads the field when the delayed runnable fires, so the newest trimmed text is checked; the
     * answer arrives in onValidateUserName.
     */
    private fun validateUsername() {
        val username = getStringFromEditText(binding.username)
        presenter?.isUsernameValid(username)
    }

    override fun onUserReceived(userResponse: UserResponse) {}

    override fun onNoNetwork() {}

    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        // Cancelled or failed picks are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_TAKE_PICTURE, REQUEST_CODE_PICK_FROM_GALLERY -> {
                // Camera and gallery results are handled the same way.
                onAvatarChanged(MediaPickerRequest.getResult(data))
            }
        }
    }

    /**
     * Setting a URI other than Uri.EMPTY makes handleDetailsChange show it and switch to editing.
     */
    private fun onAvatarChanged(uri: Uri) {
        selectedImageUri = uri
        handleDetailsChange()
    }

    /**
     * Any other button id does nothing.
     */
    override fun onButtonClick(buttonId: Int) {
        // Button 0 takes a picture, button 2 picks one from the gallery
        when (buttonId) {
            0 -> startMediaPicker(
                MediaPickerRequest.TYPE_CAMERA,
                REQUEST_CODE_TAKE_PICTURE,
            )
            2 -> startMediaPicker(
                MediaPickerRequest.TYPE_IMAGE,
                REQUEST_CODE_PICK_FROM_GALLERY,
            )
        }
    }

    /**
     * With unsaved edits, a dialog asks before leaving, and its positive button resets the form
     * and finishes the activity. Otherwise NavigationRouter.removeTransitionAnimation runs at
     * once. The press is always reported as handled.
     */
    override fun onBackPressed(): Boolean {
        if (isUserDataEdited) {
            showLeaveConfirmationDialog()
        } else {
            activity?.let{
                NavigationRouter.removeTransitionAnimation(it, true)
            }
        }
        return true
    }

    /**
     * On confirmation the form is reset and then routed by matching rawValue: the wall opens the
     * Home menu item, live video opens LiveStreamFeedActivity, and music asks the host, cast to
     * SettingsActivity, to open the album screen. Any other value only resets.
     */
    fun showLeaveConfirmationDialog(navigate: String) {
        val eventListener =
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                resetState()
                if (navigate == Routes.wall.rawValue) {
                    navigateTo(MenuItem("Home", "", Routes.wall.rawValue, 0))
                } else if (navigate == Routes.liveVideo.rawValue) {
                    NavigationRouter.goTo(
                        LiveStreamFeedActivity::class.java, requireActivity(),
                    )
                } else if (navigate == Routes.music.rawValue) {
                    (activity as SettingsActivity).goToMusicAlbumActivity()
                    hideKeyboard()
                }
            }
        showLeaveConfirmationDialog(activity, eventListener)
    }

    /**
     * Same confirmation for a drawer item; on yes the form is reset and the item's uri is routed
     * to.
     */
    fun showLeaveConfirmationDialogNavigationDrawer(menuItem: MenuItem) {
        val eventListener =
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                resetState()
                navigateTo(menuItem)
            }

        showLeaveConfirmationDialog(activity, eventListener)
    }

    /**
     * Nothing happens when the fragment has no activity.
     */
    private fun navigateTo(menuItem: MenuItem) {
            activity?.let {
                NavigationRouter.routeTo(menuItem.uri, true, it)
            }
    }

    /**
     * The default positive action discards edits and closes the host activity.
     */
    private fun showLeaveConfirmationDialog(
        positiveAction: DialogInterface.OnClickListener =
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                resetState()
                requireActivity().finish()
            },
    ) {
        showLeaveConfirmationDialog(activity, positiveAction)
    }

    /**
     * The keyboard is hidden before the dialog appears; "no" only dismisses and keeps the edits.
     */
    private fun showLeaveConfirmationDialog(
        activity: Activity?,
        positiveAction: DialogInterface.OnClickListener,
    ) {
        hideKeyboard()
        AlertDialog
            .Builder(activity)
            .setTitle(R.string.user_details_changed_dialog_title)
            .setPositiveButton(R.string.yes, positiveAction)
            .setNegativeButton(R.string.no) { dialog, _ -> dialog.dismiss() }
            .create()
            .show()
    }

    /**
     * fillFormData's setText calls can switch the state to editing through the watchers, so
     * locking comes afterwards. fillFormData throws when currentUser is null.
     */
    private fun resetState() {
        fillFormData()
        updateViewState(STATE_LOCKED)
    }

    private fun hideKeyboard() {
        Utils.hideSoftInput(activity)
    }

    private fun startMediaPicker(
        type: Int,
        requestCode: Int,
    ) {
        MediaPickerRequest(type).start(this, requestCode)
    }

    /**
     * Tapping the background closes the keyboard and takes focus from every field.
     */
    private fun onParentContainerClick() {
        hideKeyboard()
        clearFocusAllFields()
    }

    /**
     * Offline it switches to no network. Online without a user it starts a load and shows
     * progress; with a user it reapplies the platform state, which only email accounts change.
     */
    private fun handleConnectionChanges(connected: Boolean) {
        if (!connected) {
            updateViewState(STATE_NO_NETWORK)
        } else {
            if (this.currentUser == null) {
                loadCurrentUser()
                setLoadingEnabled(true)
            } else {
                this.currentUser.let {
                    if (it != null) {
                        val userData = it.data
                        userData?.platform?.let {
                            updateStateByPlatformType(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Restores the colours captured in onViewCreated and removes the tint from the field.
     */
    private fun resetUsernameColors() {
        binding.usernameText.setTextColor(defaultColor)
        binding.username.background.clearColorFilter()
    }

    /**
     * Trims every character up to and including ' ' (space and control characters) from both ends.
     * For "  Ann\t", st stops at index 2 ('A'), et moves from 5 ('\t') to 4, and subSequence(2, 5)
     * gives "Ann".
     */
    private fun getStringFromEditText(editText: EditText?): String {
        val chars: CharSequence = editText?.text.toString()
        var st = 0
        var et = chars.length - 1
        var checkCharFromBeginning = false
        while (st <= et) {
            val index = if (!checkCharFromBeginning) st else et
            val value = chars[index]
            if (!checkCharFromBeginning) {
                if (value <= ' ') {
                    st++
                } else {
                    checkCharFromBeginning = true
                }
            } else {
                if (value <= ' ') {
                    et--
                } else {
                    break
                }
            }
        }
        return chars.subSequence(st, et + 1).toString()
    }

    /**
     * Reacts to the about field; only afterTextChanged does work.
     */
    private inner class AboutTextWatcherHandler : TextWatcher {
        override fun beforeTextChanged(
            charSequence: CharSequence,
            start: Int,
            count: Int,
            after: Int,
        ) {
        }

        override fun onTextChanged(
            charSequence: CharSequence,
            start: Int,
            before: Int,
            count: Int,
        ) {
        }

        override fun afterTextChanged(editable: Editable) {
            // Runs first, so the line-break check below can still turn saving off after the state
            // was set.
            handleDetailsChange()
            val lineBreaks = countLineBreaks(editable.toString())
            // More than 9 line breaks, for example 10, show the warning and disable save. At 9 or
            // fewer the warning is hidden, but save is only enabled again through the state set by
            // handleDetailsChange.
            if (lineBreaks > 9) {
                binding.warningMaxLinesText.visibility = View.VISIBLE
                enableSaveButton(false)
            } else {
                binding.warningMaxLinesText.visibility = View.GONE
            }
        }
    }

    /**
     * Open so UsernameTextWatcher can replace afterTextChanged; the first- and last-name fields
     * use it directly.
     */
    private open inner class TextWatcherHandler : TextWatcher {
        override fun beforeTextChanged(
            charSequence: CharSequence,
            start: Int,
            count: Int,
            after: Int,
        ) {
        }

        override fun onTextChanged(
            charSequence: CharSequence,
            start: Int,
            before: Int,
            count: Int,
        ) {
        }

        override fun afterTextChanged(editable: Editable) {
            handleDetailsChange()
        }
    }

    private inner class UsernameTextWatcher : TextWatcherHandler() {
        override fun afterTextChanged(editable: Editable) {
            // Set only by the special-character branch, so this change came from the cleanup
            // setText. Sending the cleaned name straight to the delayed check keeps that branch
            // from running again on its own output.
            if (skipNextUsernameState) {
                skipNextUsernameState = false
                val chars: CharSequence = binding.username.text.toString()

                var st = 0
                var et = chars.length - 1
                var checkCharFromBeginning = false
                while (st <= et) {
                    val index = if (!checkCharFromBeginning) st else et
                    val value = chars[index]
                    if (!checkCharFromBeginning) {
                        if (value <= ' ') {
                            st++
                        } else {
                            checkCharFromBeginning = true
                        }
                    } else {
                        if (value <= ' ') {
                            et--
                        } else {
                            break
                        }
                    }
                }
                val trimmedUsername =
                    chars.subSequence(st, et + 1).toString()

                if (trimmedUsername.length < MIN_USERNAME_LENGTH) {
                    // Too short after cleanup: the username state stays as it is
                } else {
                    onStateChanged(UsernameState.STATE_CHECK_VALIDITY)
                }
            } else {
                // The untrimmed text is passed, so a space counts as a special character and gets
                // stripped.
                handleUsernameState(binding.username.text.toString())
                handleDetailsChange()
            }
        }
    }

    /**
     * Order matters: a name equal to the stored one is accepted before any other rule, then
     * disallowed characters are stripped, then names under 6 characters are rejected, and only
     * then does the server check start. For "john doe" the space gives the special-characters
     * state and the field becomes "johndoe".
     */
    private fun handleUsernameState(username: String) {
        if (!isUsernameWatcherSet) {
            return
        }
        if (isUsernameTheSame(username)) {
            onStateChanged(UsernameState.STATE_NO_CHANGE)
        } else if (isUsernameInvalid(username)) {
            onStateChanged(UsernameState.STATE_SPECIAL_CHARACTERS)
        } else if (TextUtils.isEmpty(username) || username.length < MIN_USERNAME_LENGTH) {
            onStateChanged(UsernameState.STATE_LESS_CHARACTERS)
        } else {
            onStateChanged(UsernameState.STATE_CHECK_VALIDITY)
        }
    }

    /**
     * Steps of the username handling that onStateChanged reacts to.
     */
    private enum class UsernameState {
        STATE_NO_CHANGE,
        STATE_SPECIAL_CHARACTERS,
        STATE_LESS_CHARACTERS,
        STATE_CHECK_VALIDITY,
        STATE_USERNAME_INVALID,
        STATE_USERNAME_VALID,
    }

    /**
     * Posted and removed by userValidationHandler, so pending runs can be cancelled by this same
     * instance.
     */
    var usernameValidator =
        Runnable {
            validateUsername()
        }

    private fun onStateChanged(state: UsernameState) {
        when (state) {
            // Resets the field to its normal look and disables save; handleDetailsChange may then
            // move to editing if other fields or the avatar changed.
            UsernameState.STATE_NO_CHANGE -> {
                resetUsernameColors()
                enableSaveButton(false)
                usernameValid = true
                handleDetailsChange()
            }
            UsernameState.STATE_SPECIAL_CHARACTERS -> {
                // The flag is set before the text is rewritten, because the watcher runs during
                // that setText.
                skipNextUsernameState = true
                handleUsernameSpecialCharacters()
            }
            UsernameState.STATE_LESS_CHARACTERS -> {
                // The toast and red field appear each time a too-short name reaches this state.
                usernameValid = false
                showToast(R.string.username_min_length_6_chars)
                configureUsernameContainer(R.color.redColor, false)
            }
            UsernameState.STATE_CHECK_VALIDITY -> {
                val chars: CharSequence = binding.username.text.toString()
                var st = 0
                var et = chars.length - 1
                var checkCharFromBeginning = false
                while (st <= et) {
                    val index = if (!checkCharFromBeginning) st else et
                    val value = chars[index]
                    if (!checkCharFromBeginning) {
                        if (value <= ' ') {
                            st++
                        } else {
                            checkCharFromBeginning = true
                        }
                    } else {
                        if (value <= ' ') {
                            et--
                        } else {
                            break
                        }
                    }
                }
                val usernameText =
                    chars.subSequence(st, et + 1).toString()

                // A trimmed name equal to the stored one needs no server check.
                if (isUsernameTheSame(usernameText)) {
                    // Do nothing
                } else {
                    // Removing any pending run first means fast typing produces a single request,
                    // made 500 ms after the last change that reached here.
                    userValidationHandler.removeCallbacks(usernameValidator)
                    userValidationHandler.postDelayed(usernameValidator, 500)
                }
            }
            UsernameState.STATE_USERNAME_INVALID -> {
                showToast(R.string.user_invalid)
                configureUsernameContainer(R.color.redColor, false)
            }
            // Only a positive server answer makes usernameValid true again, apart from the
            // no-change state.
            UsernameState.STATE_USERNAME_VALID -> {
                showToast(R.string.user_valid)
                configureUsernameContainer(R.color.greenColor, true)
            }
        }
    }

    /**
     * Counts only '\n' characters, so "a\nb\nc" gives 2.
     */
    private fun countLineBreaks(text: String): Int {
        var count = 0
        for (element in text.toCharArray()) {
            if ('\n' == element) {
                count++
            }
        }
        return count
    }

    override fun onNetworkAlive() {
        handleConnectionChanges(true)
    }

    /**
     * The progress bar is hidden and the username tint cleared, along with the switch to no
     * network.
     */
    override fun onNetworkDown() {
        super.onNetworkDown()
        setLoadingEnabled(false)
        handleConnectionChanges(false)
        resetUsernameColors()
    }

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(
        STATE_READ_ONLY,
        STATE_LOCKED,
        STATE_EDITING,
        STATE_NO_NETWORK,
    )
    private annotation class ViewState

    /**
     * Opens the picker built in initListeners; the picture is only clickable in the locked and
     * editing states.
     */
    private inner class ProfilePictureClickHandler : View.OnClickListener {
        override fun onClick(v: View) {
            mediaPickerDialog?.show()
        }
    }

    /**
     * Receives callbacks from the about field's EditTextOutputControllerWidget to recolour and
     * show or hide the counter and to enable or disable save.
     */
    private val textController =
        object : EditTextOutputControllerWidget.TextControlEventDispatcher {
            override fun displayColoredCounter() {
                binding.inputTextCharsLeft.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.redColor,
                    ),
                )
            }

            override fun displayStandardCounterColor() {
                binding.inputTextCharsLeft.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        android.R.color.tab_indicator_text,
                    ),
                )
            }

            override fun invalidateSendButton() {
                enableSaveButton(false)
            }

            override fun validateSendButton() {
                // Save is enabled only while there is a connection.
                if (Utils.isConnectedToInternet()) {
                    enableSaveButton(true)
                }
            }

            override fun showCounter() {
                // The counter appears only while the about field has focus.
                if (binding.aboutMeDetails.hasFocus()) {
                    binding.inputTextCharsLeft.visibility = View.VISIBLE
                }
            }

            override fun hideCounter() {
                binding.inputTextCharsLeft.visibility = View.GONE
            }

            override fun onBackPressed() {
            }

            // Shows the characters left out of 255: 240 typed gives "15", 260 gives "-5".
            override fun characterCount(currentTextLength: Int) {
                (255 - currentTextLength).toString().also {
                    binding.inputTextCharsLeft.text = it
                }
            }
        }

    /**
     * The same object serves as both text controller and dispatcher.
     */
    private fun setUpEditTextController() {
        binding.aboutMeDetails.setTextController(
            textController,
            255,
            true,
        )
        binding.aboutMeDetails.setDispatcher(textController)
    }

    private inner class SettingsContainerHandler : View.OnClickListener {
        override fun onClick(v: View) {
            onParentContainerClick()
        }
    }

    /**
     * Saves only when online and the form passes validateForm; the reply comes back through
     * onUserModified.
     */
    private inner class SaveButtonClickHandler : View.OnClickListener {
        override fun onClick(v: View) {
            hideKeyboard()
            if (Utils.isConnectedToInternet()) {
                if (validateForm()) {
                    updateUserDetails()
                    resetUsernameColors()
                }
            } else {
                snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
            }
        }
    }

    /**
     * Single-method callback, so a lambda can be passed where one is expected.
     */
    fun interface PositiveEventListener {
        fun processPositiveEvent()
    }

    /**
     * Dismisses the dialog and resets the form before running the optional listener, so the
     * listener sees the restored, locked form.
     */
    private inner class OnPositiveDialogClick(
        private val listener: PositiveEventListener?,
    ) : DialogInterface.OnClickListener {
        override fun onClick(
            dialog: DialogInterface,
            which: Int,
        ) {
            dialog.dismiss()
            resetState()
            listener?.processPositiveEvent()
        }
    }
}
