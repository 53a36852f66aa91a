/*
 * Base screen that subclasses extend by supplying a drawer item id, a toolbar title and a child
 * fragment tag. `onCreate` logs the user out when no user hash is stored. Otherwise it inflates
 * one shared layout: toolbar, navigation drawer, live-stream banner, account-deletion warning,
 * offline text and a floating music button. Lifecycle callbacks feed that layout from several
 * sources: the stream status listener, countdown broadcasts, the network observer and the media
 * browser connection. Loading the app environment stores server settings and geofences, then
 * starts a chain: notification permission, then location permission, then location settings, then
 * geofence registration. That chain resumes through `onRequestPermissionsResult` and
 * `onActivityResult`. As billing presenter, the class also routes purchase results to whichever
 * wallet view is visible.
 */
package com.talnotec.app.main.mainActivity

import android.Manifest
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.WindowManager
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.R
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.authentication.ui.splashscreen.SplashProvider
import com.talnotec.app.authentication.ui.splashscreen.SplashProviderResponse
import com.talnotec.app.data.models.authentication.AppEnvironmentResponse
import com.talnotec.app.data.models.authentication.GeoFenceObject
import com.talnotec.app.data.models.authentication.TriggerGeofence
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.data.models.response.homefeed.CommentContentItem
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.data.models.response.live.LiveComment
import com.talnotec.app.databinding.ActivityMainBinding
import com.talnotec.app.dialogs.ErrorDialog
import com.talnotec.app.dialogs.ModalBottomSheet
import com.talnotec.app.fcm.FCMDatabaseObserver
import com.talnotec.app.fcm.FCMMain
import com.talnotec.app.fcm.LiveStreamTimestampListener
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.main.homefeed.GeofenceBroadcastReceiver
import com.talnotec.app.main.homefeed.HomeWallActivity
import com.talnotec.app.main.livestream.LiveStreamFeedActivity
import com.talnotec.app.main.livestream.gifts.GiftsFragment
import com.talnotec.app.main.livestream.gifts.embeddedwallet.EmbeddedWalletFragment
import com.talnotec.app.main.livestream.user.StreamStateWatcher
import com.talnotec.app.main.managers.LiveStreamManager
import com.talnotec.app.main.managers.WalletManager
import com.talnotec.app.main.music.player.util.MusicFloatingButtonTouchListener
import com.talnotec.app.main.navigation.NavigationBridge
import com.talnotec.app.main.navigation.NavigationDrawerFragment
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.navigation.Routes
import com.talnotec.app.main.navigation.SettingsState
import com.talnotec.app.main.navigation.ToolbarControl
import com.talnotec.app.main.navigation.ToolbarView
import com.talnotec.app.main.notifications.NotificationsActivity
import com.talnotec.app.main.settings.SettingsActivity
import com.talnotec.app.main.settings.wallet.WalletPresenter
import com.talnotec.app.music.MediaBrowserConnection
import com.talnotec.app.music.MediaConnectionProvider
import com.talnotec.app.music.MediaPlaybackProvider
import com.talnotec.app.music.MusicService
import com.talnotec.app.network.NetworkStateObserver
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.talnotec.app.utility.DateUtils
import com.talnotec.app.utility.SnackbarHelper
import com.talnotec.app.utility.UserDetails
import com.talnotec.app.utility.Utilities
import com.talnotec.app.utility.Utils
import com.talnotec.app.getTAG
import com.talnotec.app.isSubscription
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import com.google.android.gms.location.SettingsClient
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.util.UUID

import javax.inject.Inject

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implements toolbar, navigation, music, network, stream and wallet callbacks, so managers and
 * fragments can call back into whichever screen is current. Many of these overrides are empty
 * hooks that subclasses may fill.
 */
abstract class BaseActivity : FragmentActivity(), ToolbarView.ToolbarAction,
    MusicControl, NetworkStateObserver.NetworkStateListener, NavigationBridge, ToolbarControl, MediaConnectionProvider, MediaPlaybackProvider,
    StreamStateWatcher, WalletPresenter {

    /**
     * Filled by the Dagger component inside `onCreate`; `authorizeUser` depends on that injection
     * having happened first.
     */
    @Inject
    lateinit var splashProvider: SplashProvider
    /**
     * Assigned in `onCreate` only after a user hash was found; every view method in this class
     * reads it, so they all rely on that path having run.
     */
    lateinit var binding: ActivityMainBinding
    /**
     * A new receiver is built and registered in every `onResume` by `addLiveNotificationListener`,
     * and unregistered in `onPause`, so each registration is paired with one resume.
     */
    private lateinit var updateUIReceiver: BroadcastReceiver
    /**
     * Holds the last error dialog so `showErrorDialog` can dismiss it before showing another,
     * keeping at most one on screen.
     */
    private var errorDialog: ErrorDialog? = null
    private lateinit var networkObserver: NetworkStateObserver
    private val context: CoroutineContext = Dispatchers.Main
    /**
     * Coroutines launched here run on the main dispatcher, so the role-change handlers can show
     * dialogs directly.
     */
    private val headerScopeRole = CoroutineScope(context)
    /**
     * In-memory copy of the stored denial count: reloaded and incremented on each location denial,
     * reset to 0 on a grant. Any value above 0 suppresses the background-location rationale
     * dialog.
     */
    private var permissionDenials: Int = 0
    /**
     * Subclasses can set this to false to keep the account-deletion warning hidden in every place
     * that would otherwise show it.
     */
    open var shouldUpdateUI = true
    /**
     * Re-entry guard for the location settings check. `createLocationRequest` sets it to true and
     * only `startLocationUpdates` clears it, so a second check cannot start while one is in
     * flight.
     */
    private var backgroundPermission = false
    /**
     * True from the `connect()` call in `onStart` until the connection callback fires, so repeated
     * `onStart` calls do not connect twice.
     */
    var connecting = false
    /**
     * Routes a purchase result, first match wins: the settings wallet tab if visible, then the
     * embedded wallet fragment if visible, then an error dialog if `error` is set. Otherwise the
     * purchase state decides. A null purchase counts as PURCHASED, so a result with neither
     * purchase nor error just refreshes the gifts balance.
     */
    val purchaseProductCallback: (purchase: Purchase?, message: String?, error: Throwable?, okClickListener: DialogInterface.OnClickListener?) -> Unit =
        { purchase, message, error, listener ->
        setLoadingIndicator(false, 0L)
        val walletFragment = supportFragmentManager.findFragmentByTag(EmbeddedWalletFragment.getTAG()) as? EmbeddedWalletFragment
        val settingsActivity = this as? SettingsActivity
        val wallet = settingsActivity?.settingsPagerFragment?.getWalletFragment()
        val giftsFragment = supportFragmentManager.findFragmentByTag("GiftsFragment") as? GiftsFragment
        if (wallet != null && wallet.isVisible) {
            // A visible settings wallet tab takes over the whole result, including errors.
            wallet.purchaseProductCallback(purchase, message, error, listener)
        } else if (walletFragment != null && walletFragment.isVisible) {
            walletFragment.purchaseProductCallback(purchase, message, error, listener)
        } else if (error != null) {
            Log.e(getTAG(), "PurchaseProduct: Failed to purchase product", error)
            showErrorDialog(error.localizedMessage)
        } else {
            // Read before the state switch, so the pending dialog appears once per purchase id.
            // Later callbacks for the same pending purchase find it already stored and stay
            // silent.
            val isAlreadyPending =
                PersistedPreferences.getInstance().purchaseIsAlreadyPending(this, purchase)
            // The Elvis default sends a null purchase down the PURCHASED branch.
            when (purchase?.purchaseState ?: Purchase.PurchaseState.PURCHASED) {
                Purchase.PurchaseState.PURCHASED -> {
                    // Only a visible gifts fragment is told to reload the balance; otherwise
                    // nothing on screen changes.
                    if (giftsFragment != null && giftsFragment.isVisible) {
                        giftsFragment.updateUserBalance()
                    }
                }
                Purchase.PurchaseState.PENDING -> {
                    if (!isAlreadyPending) {
                        // Saving the id marks this purchase as already pending for later
                        // callbacks, and `onPaymentValidationReceived` removes it again.
                        PersistedPreferences.getInstance().savePendingPurchaseId(this, purchase)
                        Log.d(getTAG(), "PurchaseProduct: Coin purchase is pending")
                        val pendingMsg = getString(R.string.inapp_purchase_pending_message)
                        showAlertDialog("Purchase Pending", pendingMsg)
                    }
                }
                // An unspecified state is deliberately ignored: no dialog and no balance refresh.
                Purchase.PurchaseState.UNSPECIFIED_STATE -> {
                }
            }

        }
    }
    /**
     * Created once on first use and reused for every profile sheet. `slideBottomSheetUp` refills
     * the same instance each time it is shown.
     */
    private val bottomSheetDialog by lazy {
        ModalBottomSheet.newModalBottomSheet()
    }
    /**
     * Set once the notification education dialog has been shown by this activity instance. The
     * next environment load with notifications still off then stores `ntf_accepted` as false
     * instead of showing the dialog again.
     */
    private var openedNotificationsScreen = false
    /**
     * Cleared when the notification dialog is shown, so the next call to
     * `checkNewArrayAndRequestLocationPermissions` skips the location request once and re-arms
     * this flag.
     */
    private var secondBgFgCycleForPermissions = true
    /**
     * Geofences from the most recent environment response. A null or empty array stops the
     * location flow in `checkNewArrayAndRequestLocationPermissions`.
     */
    private var newArrayOfGeofences: Array<GeoFenceObject>? = null
    /**
     * True when the new geofence array matches the persisted one element by element via
     * `contentEquals`. It then lets geofence registration be skipped unless this is the first
     * registration.
     */
    private var geofencesUnchanged: Boolean = false
    /**
     * Created lazily on the first `addGeofencesAndWait` and reused afterwards.
     */
    private var geofencingClient: GeofencingClient? = null
    /**
     * The only permission rationale dialog; any previous instance is dismissed before a new one is
     * built.
     */
    private var locationDialog: AlertDialog? = null
    /**
     * Cleared and rebuilt from the persisted JSON on each registration, so fences removed on the
     * server are not re-added.
     */
    private val geoFenceList = arrayListOf<Geofence>()
    /**
     * Request code 0 with `FLAG_UPDATE_CURRENT` makes every registration reuse one PendingIntent.
     * Android 12 and later require an explicit mutability flag, and it is mutable so the system
     * can attach the geofence event extras.
     */
    private val geofencePendingIntent: PendingIntent by lazy {
        val intent = Intent(this, GeofenceBroadcastReceiver::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getBroadcast(
                this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        } else {
            PendingIntent.getBroadcast(
                this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }
    /**
     * Balanced-power updates every 120000 ms, which is 2 minutes. The same request is used for the
     * settings check and for the updates themselves.
     */
    private val locationRequest: LocationRequest = LocationRequest.Builder(
        Priority.PRIORITY_BALANCED_POWER_ACCURACY,
        UPDATE_INTERVAL_IN_MILLISECONDS
    ).build()
    /**
     * Replaced each time `startLocationUpdates` runs.
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null

    /**
     * The callback currently registered for updates; `startLocationUpdates` removes it before
     * registering a new one so updates are not delivered twice.
     */
    private var locationCallback: LocationCallback? = null
    /**
     * Registered near the end of `onCreate` and unregistered in `onDestroy`, so role changes are
     * heard even while the activity is stopped.
     */
    private var roleIdBroadcastReceiver: BroadcastReceiver? = null
    /**
     * Restored from the saved instance state in `onCreate` and written back in
     * `onSaveInstanceState`, so it survives recreation.
     */
    var fetchedLiveStreamUrl: Boolean = false
    var liveStreamEnded: Boolean = false

    /**
     * Stays null until `initMediaService` runs, which happens only when a user hash exists.
     * `getMediaConnection` reports the null case.
     */
    protected var mediaBrowserConnection: MediaBrowserConnection? = null

    /**
     * Passed to `selectItem` in `onCreate` to highlight this screen's drawer entry.
     */
    abstract fun getNavigationDrawerItemId(): Int
    abstract fun getToolbarTitle(): String
    /**
     * Set only on the logged-in path of `onCreate`; while it is null, `getAppEnvironment` silently
     * does nothing and never invokes its callback.
     */
    var mEnvironmentProvider: EnvironmentProvider? = null
    var snackbarHelper: SnackbarHelper? = null
    /**
     * Opt-in switch for subclasses. `createLocationRequest` consumes it by setting it back to
     * false, so each opt-in allows at most one settings check.
     */
    open var shouldShowLocationService = false
    /**
     * Looked up from the inflated layout in `onCreate`. `onStart`, `onBackPressed` and the
     * receivers use it without a check.
     */
    lateinit var navigationDrawerFragment: NavigationDrawerFragment
    /**
     * Read from the `open_fuzzy_screen` extra, both at creation and for every new intent.
     */
    private var openFuzzy = false
    /**
     * When a subclass sets this, `onResume` calls `authorizeUser` on every resume.
     */
    open var shouldAuthorizeUser = false
    /**
     * When a subclass sets this, `onStart` reloads the app environment on every start.
     */
    open var shouldFetchAppEnvironment = false
    /**
     * The animated background of the music indicator; it is started and stopped with the
     * indicator's visibility.
     */
    private var musicGifDrawable: AnimationDrawable? = null

    open fun clearAssetId() {
        intent?.extras?.remove("assetId")
    }

    /**
     * Order matters: `CurrentContext` and the snackbar helper are set first, then the user hash
     * check. Only then come view binding, dependency injection and view setup, because everything
     * after the early return assumes a logged-in user.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        snackbarHelper = SnackbarHelper(context = this)
        // Makes this activity the app-wide current context; `actionWhenRoleIdChanged` later reads
        // it from there.
        TalnoTecApp.CurrentContext = this
        // A missing or empty user hash sends the user to logout with the launch data. Returning
        // here means `binding`, the drawer and the network observer are never set.
        if (TextUtils.isEmpty(AccountCredentials.userHash)) {
            FirebaseCrashlytics.getInstance().log("No userHash, log out user")
            NavigationRouter.logOut(this, intent.data)
            return
        }
        fetchedLiveStreamUrl = savedInstanceState?.getBoolean(KEY_FETCHED_LIVESTREAM_URL) ?: false
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        // Injection must come before anything that uses `splashProvider`, such as `authorizeUser`
        // in `onResume`.
        com.talnotec.app.main.dependencies.DaggerDataAccessComponent.builder().build().inject(this)
        if (!TextUtils.isEmpty(AccountCredentials.userHash)) {
            mEnvironmentProvider = EnvironmentProviderImpl()
            // Only creates the connection; connecting waits for `onStart`.
            initMediaService()
            openFuzzy = intent.getBooleanExtra("open_fuzzy_screen", false)
            binding.toolbarLayout.toolbarActionsListener = this
            navigationDrawerFragment =
                supportFragmentManager.findFragmentById(R.id.navigation_drawer) as NavigationDrawerFragment
            // Ties the drawer fragment to the drawer layout before the item selection below uses
            // it.
            navigationDrawerFragment.setUp(
                R.id.navigation_drawer, binding.homeFeedDrawerLayout
            )
            binding.toolbarLayout.toolbarTitle.text = getToolbarTitle()
            navigationDrawerFragment.selectItem(getNavigationDrawerItemId())
            attachClickListenerOnLiveBanner()
            // The layout must give this view an `AnimationDrawable` background, or the cast fails
            // here.
            musicGifDrawable =
                binding.musicPlayingImageViewActivity.background as AnimationDrawable
            // Created here but subscribed only between `onResume` and `onPause`.
            networkObserver = NetworkStateObserver(this)
            initMusicFloatingButton()
            // Registers the device for push messages when FCMMain decides that is needed.
            FCMMain(this).registerDeviceIfNeeded()
        }
        // Runs only for logged-in users because of the early return above; the paired unregister
        // is in `onDestroy`.
        registerRoleIdReceiver()
        Utilities.logScreen(this)
        Utilities.logInfoToFirebaseForCrashlytics(this, "", 1)
    }

    /**
     * One receiver handles both role-change actions. Each broadcast launches a main-thread
     * coroutine that gets the intent and this activity. `RECEIVER_NOT_EXPORTED` keeps broadcasts
     * from other apps out.
     */
    private fun registerRoleIdReceiver() {
        roleIdBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Any other action, or a null intent, matches neither branch and is ignored.
                if (intent?.action == "role_id_changed_account_upgraded") {
                    headerScopeRole.launch {
                        onRoleIdUpgradeCoroutine(intent, this@BaseActivity)
                    }
                } else if (intent?.action == "role_id_changed_account_downgraded") {
                    headerScopeRole.launch {
                        onRoleIdDowngradeCoroutine(intent, this@BaseActivity)
                    }
                }
            }
        }
        val intentFilterHeaderRole = IntentFilter().apply {
            addAction("role_id_changed_account_upgraded")
            addAction("role_id_changed_account_downgraded")
        }
        registerReceiver(
            roleIdBroadcastReceiver,
            intentFilterHeaderRole,
            Context.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * Shows a dialog that cannot be cancelled, so the only exit is the confirm button. That button
     * applies the new role and then dismisses. Only the title depends on `upgraded`; the reload
     * prompt is the same for both.
     */
    internal fun showHeaderRoleChangeDialog(
        upgraded: Boolean,
        headerRole: String,
        mContext: Context
    ) {
        // Init Role changed dialog
        val alertDialogBuilderRoleChanged = AlertDialog.Builder(mContext)
        val inflaterRoleChanged =
            mContext.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogViewRoleChanged =
            inflaterRoleChanged.inflate(R.layout.reload_app_dialog, null)
        // Back press and outside taps cannot dismiss it, so `actionWhenRoleIdChanged` always runs
        // before the dialog closes.
        alertDialogBuilderRoleChanged.setCancelable(false)
        alertDialogBuilderRoleChanged.setView(dialogViewRoleChanged)
        // Init text views, modify title and message depending on upgraded or downgraded
        if (upgraded) {
            dialogViewRoleChanged.findViewById<TextView>(R.id.titleTextView).text =
                mContext.resources.getString(R.string.account_upgraded_dialog)
        } else {
            dialogViewRoleChanged.findViewById<TextView>(R.id.titleTextView).text =
                mContext.resources.getString(R.string.account_downgraded_dialog)
        }
        dialogViewRoleChanged.findViewById<TextView>(R.id.messageTextView).text =
            mContext.resources.getString(R.string.app_will_be_reloaded_prompt)
        // Init the dialog
        val alertDialogRoleChanged = alertDialogBuilderRoleChanged.create()
        // Init on click listener
        dialogViewRoleChanged.findViewById<TextView>(R.id.textConfirm).setOnClickListener {
            actionWhenRoleIdChanged(headerRole)
            alertDialogRoleChanged.dismiss()
        }
        // Show the dialog
        alertDialogRoleChanged.show()
        // Customize the dialog
        alertDialogRoleChanged.window?.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        // Window attributes are changed after `show()`. The transparent background lets the
        // layout's own shape show, and the 0.6 dim darkens the screen behind it.
        val windowLayoutParamsRoleChanged: WindowManager.LayoutParams? =
            alertDialogRoleChanged.window?.attributes
        windowLayoutParamsRoleChanged?.dimAmount = 0.6f
        alertDialogRoleChanged.window?.attributes = windowLayoutParamsRoleChanged
        alertDialogRoleChanged.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    /**
     * Stores the new role and clears wallet state, then unregisters the device from push.
     * `onRoleIdChangedUnregistered` runs only in the unregister completion callback, so it always
     * sees the device already removed.
     */
    private fun actionWhenRoleIdChanged(headerRole: String) {
        UserDetails.getInstance().roleId = headerRole
        WalletManager.cleanup()
        // Uses the app-wide current context rather than this activity; that context is whichever
        // activity ran `onCreate` most recently.
        FCMMain(TalnoTecApp.CurrentContext).unregisterDevice {
            onRoleIdChangedUnregistered()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_FETCHED_LIVESTREAM_URL, fetchedLiveStreamUrl)
    }


    private fun initMediaService() {
        // The connection callback must be set before `onStart` connects, or the first
        // `onConnected` would be missed.
        mediaBrowserConnection = MediaBrowserConnection(this, MusicService::class.java)
        mediaBrowserConnection?.setConnectionCallback(ConnectionCallback())
    }

    /**
     * Refreshes `openFuzzy` from each new intent delivered to an existing instance.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        this.openFuzzy = intent?.getBooleanExtra("open_fuzzy_screen", false)!!
    }

    /**
     * On every start it resumes the countdown and attaches a fresh stream status listener, then
     * redraws the banner from current stream state. It then refreshes the notification count and
     * connects the media browser unless a connect is already pending.
     */
    override fun onStart() {
        super.onStart()
        // Must come before `handleStreamStatus` so the banner reads a countdown that is already
        // running again.
        LiveStreamManager.resumeCountdownIfNeeded(this)
        FCMDatabaseObserver.getInstance()
            .attachListenerToStreamStatus(createLiveStreamTimestampListener())
        handleStreamStatus()
        navigationDrawerFragment.setPreviousNotificationsCount()
        if (!connecting) {
            mediaBrowserConnection?.connect()
            connecting = true
        }
        // When enabled, this also restarts the permission and geofence flow through
        // `getAppEnvironment`.
        if (shouldFetchAppEnvironment) getAppEnvironment()
    }

    override fun onStop() {
        // Disconnects before the superclass stop; the connection callback's `onDisconnected` then
        // hides the music indicator.
        mediaBrowserConnection?.disconnect()
        super.onStop()
        LiveStreamManager.pauseCountdownIfNeeded(this)
    }

    /**
     * Registers the network observer, the local countdown receiver and the notification receiver;
     * `onPause` undoes all three. It also optionally re-authorizes, hands billing to this screen
     * and redraws the deletion warning.
     */
    override fun onResume() {
        super.onResume()
        networkObserver.subscribe(this)
        registerResultsReceiver()
        addLiveNotificationListener()
        if (shouldAuthorizeUser) authorizeUser()
        initializeBillingLibrary()
        // The warning needs both a stored deletion date and `shouldUpdateUI`; otherwise it is
        // hidden.
        if (UserDetails.getInstance().user.deletionDate != null && shouldUpdateUI) {
            //do an ui update
            val accountDeletionDate = spannedStringDeletionDate()
            binding.accountDeletionWarning.accountDeletionText.apply {
                setText(accountDeletionDate)
            }
            binding.accountDeletionWarning.constraintWarningDeletion.visibility = VISIBLE
        } else {
            binding.accountDeletionWarning.constraintWarningDeletion.visibility = GONE
        }
        // The live banner wins: whenever the countdown text is visible, the deletion warning is
        // hidden, whatever the branch above decided.
        if (binding.countDownTimer.liveStreamWillBeginTextView.isVisible) {
            binding.accountDeletionWarning.constraintWarningDeletion.visibility = GONE
        }
    }

    /**
     * Mirrors `onResume`. `updateUIReceiver` is assumed registered, because `onResume` always runs
     * before `onPause`.
     */
    override fun onPause() {
        networkObserver.unSubscribe(this)
        super.onPause()
        unregisterResultsReceiver()
        unregisterReceiver(updateUIReceiver)
    }

    /**
     * An open drawer consumes the back press. Only with the drawer closed does the normal back
     * run, followed by the subclass hook.
     */
    override fun onBackPressed() {
        if (navigationDrawerFragment.isNavigationDrawerOpen()) {
            navigationDrawerFragment.closeDrawer()
        } else {
            super.onBackPressed()
            onBackPressedInternal()
        }
    }

    /**
     * Hook that runs after the system back handling; empty here.
     */
    open fun onBackPressedInternal() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with `registerRoleIdReceiver`. The receiver stays null when `onCreate` logged out
        // early, so nothing is unregistered then.
        roleIdBroadcastReceiver?.let { unregisterReceiver(it) }
    }

    fun canAllFanUsersPost(): Boolean {
        // Returns false until an app environment has been loaded into `LiveStreamManager`.
        return LiveStreamManager.appEnvironment?.canAllFanUsersPost() ?: false
    }

    /**
     * From settings it goes home unless `shouldLeaveSettingsWithDialog` returns true. From the
     * home wall it does nothing. Every other screen goes home.
     */
    override fun onIconClick() {
        if (this is SettingsActivity) {
            if (!this.shouldLeaveSettingsWithDialog(Routes.wall.rawValue)) {
                NavigationRouter.goToHome(this)
            }
        } else {
            if (this !is HomeWallActivity) {
                NavigationRouter.goToHome(this)
            }
        }
    }

    override fun onFanPostClicked() {}

    override fun menuIconClicked() {
        // Also hides the keyboard, so it does not stay over the opened drawer.
        navigationDrawerFragment.toggleDrawer()
        Utils.hideSoftInput(this)
    }

    /**
     * Loads the app environment, stores its values in memory, LiveData and preferences, then
     * starts the permission flow. `callback` runs after any result, even one without data, but
     * never on error or when there is no network.
     */
    fun getAppEnvironment(callback: (() -> Unit)? = null) {
        mEnvironmentProvider?.getAppEnvironment(
            "YOUR_APP_HASH_KEY",
            object : EnvironmentProviderResponse.Callback<AppEnvironmentResponse> {
                override fun onResult(result: AppEnvironmentResponse) {
                    // Without data nothing is stored and the location flow does not start; only
                    // `callback` runs.
                    result.data?.let {
                        LiveStreamManager.appEnvironment = it
                        PersistedPreferences.getInstance().setLastAppEnvTimestamp(this@BaseActivity)
                        // A companion LiveData shared by every screen. `postValue` delivers the
                        // response to observers on the main thread.
                        buttonShareUri.postValue(result)
                        PersistedPreferences.getInstance().persistString(
                            this@BaseActivity.applicationContext,
                            "home_wall_button_text",
                            result.data!!.buttonText
                        )
                        PersistedPreferences.getInstance().persistString(
                            this@BaseActivity.applicationContext,
                            "home_wall_button_uri",
                            result.data!!.buttonUri
                        )
                        PersistedPreferences.getInstance().persistBoolean(
                            this@BaseActivity.applicationContext,
                            "artist_has_web_3",
                            result.data!!.hasWeb3
                        )
                        PersistedPreferences.getInstance().persistBoolean(
                            this@BaseActivity.applicationContext,
                            "artist_has_subscriptions",
                            result.data!!.hasSubscriptions
                        )
                        val gson = Gson()
                        // The new list is compared with the previously persisted JSON before it is
                        // overwritten below. Example: stored [A, B] and received [A, B] make
                        // `geofencesUnchanged` true, so registration is skipped unless the
                        // first-time flag is still set. Received [A] makes it false, so the fences
                        // are registered again.
                        newArrayOfGeofences = result.data!!.geoFences
                        val currentGeofences: Array<GeoFenceObject>? = gson.fromJson(
                            Utils.getGeoFences(this@BaseActivity),
                            Array<GeoFenceObject>::class.java
                        )
                        // `contentEquals` accepts null on either side: both null counts as
                        // unchanged, and one null counts as changed.
                        geofencesUnchanged =
                            newArrayOfGeofences.contentEquals(currentGeofences)
                        // Settings results arrive later through task listeners or activity
                        // results. By then the new list has been persisted below for
                        // `addGeofencesAndWait` to read.
                        askForPermissionsToStartLocationFlow()
                        // A null geofence list is persisted as an empty array rather than as null.
                        val json = gson.toJson(newArrayOfGeofences ?: emptyArray<GeoFenceObject>())
                        PersistedPreferences.getInstance().persistGeoFences(
                            this@BaseActivity.applicationContext,
                            "artist_geo_fences",
                            json
                        )
                    }
                    callback?.invoke()
                }

                override fun onError(error: Throwable?, errorMessage: String?) {
                    try {
                        // Showing the dialog can throw, for example once the activity is gone; the
                        // exception is logged rather than rethrown.
                        ErrorDialog.newInstance(this@BaseActivity).displayError(
                            Utils.getErrorMessageOrDefault(
                                errorMessage,
                                R.string.something_went_wrong,
                                this@BaseActivity
                            )
                        )
                    } catch (e: Exception) {
                        e.message?.let { message -> Log.e("Error dialog", message) }
                    }
                }

                // No network: nothing is shown and `callback` is not invoked.
                override fun onNoNetwork() {

                }
            })
    }

    /**
     * First step of the location flow. With notifications enabled it continues to the location
     * permissions and records `ntf_accepted`. With them disabled it shows the education dialog
     * once per activity instance, but only while the stored `ntf_accepted` (default true) allows
     * it. On a later pass, with notifications still off, it stores `ntf_accepted` as false so
     * future runs skip the dialog.
     */
    private fun askForPermissionsToStartLocationFlow() {
        // Check if notifications are enabled on the OS
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            // Notifications are enabled, so check if there are geofences to register for the location flow and request permissions
            checkNewArrayAndRequestLocationPermissions()
            // Storing true here allows the education dialog again if the user later turns
            // notifications off.
            PersistedPreferences.getInstance().persistBoolean(
                applicationContext,
                "ntf_accepted", true
            )
            return
        } else {
            // Notifications not enabled on OS for the app
            if (!openedNotificationsScreen) {
                // The default of true means a fresh install sees the dialog on its first
                // environment load.
                if (PersistedPreferences.getInstance()
                        .getBooleanValue(applicationContext, "ntf_accepted", true)
                ) {
                    // Show education dialog to encourage user to enable notifications
                    showNotificationsDialog(context = this)
                    openedNotificationsScreen = true
                    // Prevent second BG/FG cycle of App disable location dialogs
                    secondBgFgCycleForPermissions = false
                }
            } else {
                // Handle the case, where user did not enable notifications. So the notifications
                // flow does not have to be continued in the next onStart cycle of this activity.
                PersistedPreferences.getInstance()
                    .persistBoolean(applicationContext, "ntf_accepted", false)
            }
        }
    }

    /**
     * Explains why notifications are needed before asking. On Android 13 and later, confirm
     * requests `POST_NOTIFICATIONS` with code 20, and the answer returns through
     * `onRequestPermissionsResult`. On Android 8 to 12 it opens the app's notification settings,
     * which returns no result, so the flow continues on a later environment load. Below Android 8
     * confirm only dismisses.
     */
    private fun showNotificationsDialog(context: Context) {
        // Dialog Init
        val alertDialogBuilder = AlertDialog.Builder(context)
        val inflater = context.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.permissions_dialog, null)
        alertDialogBuilder.setView(dialogView)
        alertDialogBuilder.setCancelable(false)
        val alertDialog = alertDialogBuilder.create()
        // Set the title and the text in the views
        // Define a String for adding correct bold parts with formatting
        val message =
            "Please <b>allow notifications</b> in the next step, so that you won't miss out on live videos, posts, mentions and location based exclusives!"
        // The flags overload of `fromHtml` exists from Android 7; older versions use the
        // single-argument form. The HTML turns the `<b>` part bold.
        val boldPartsNotification: Spanned =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                message,
                Html.FROM_HTML_MODE_LEGACY
            ) else Html.fromHtml(message)
        dialogView.findViewById<TextView>(R.id.titleTextView).text =
            getString(R.string.geofencing_notifications_title)
        dialogView.findViewById<TextView>(R.id.messageTextView).text =
            boldPartsNotification
        // Set the on click listener for the positive button
        dialogView.findViewById<TextView>(R.id.textConfirm).setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    20
                )
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Inside dialog onClick button listener
                val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                startActivity(intent)
            }
            alertDialog.dismiss()
        }
        alertDialog.show()
        // Customize the dialog
        alertDialog.window?.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        val windowLayoutParams: WindowManager.LayoutParams? = alertDialog.window?.attributes
        windowLayoutParams?.dimAmount = 0.6f
        alertDialog.window?.attributes = windowLayoutParams
        alertDialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    /**
     * Background location permission exists only from Android 10, so Android 9 and below ask only
     * for coarse and fine location.
     */
    private fun requestGeofencingPermissions() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            checkPermissionsBeforeDialog(
                arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            )
        } else {
            checkPermissionsBeforeDialog(
                arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                        )
            )
        }
    }

    /**
     * Collects the missing permissions in input order, then picks what to ask. If nothing is
     * missing it goes straight to the settings check. On Android 10 and below all missing
     * permissions are asked together. On Android 11 and later foreground and background must be
     * asked in separate steps. So if all three are missing, only coarse and fine are asked now.
     * `onPermissionResult` then calls this again for the background step.
     */
    private fun checkPermissionsBeforeDialog(permissions: Array<String>) {
        val permissionsToRequest = mutableListOf<String>()
        permissions.forEach { permission ->
            if (!hasPermission(permission)) {
                permissionsToRequest.add(permission)
            }
        }
        when {
            permissionsToRequest.isEmpty() -> {
                createLocationRequest()
                return
            }
            // Android 10 and below accept background location in the same request as foreground.
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q -> {
                showEducationalDialogForPermissions(
                    this,
                    permissionsToRequest.toTypedArray()
                )
                return
            }
            permissionsToRequest.contains(Manifest.permission.ACCESS_COARSE_LOCATION)
                    && permissionsToRequest.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                    && permissionsToRequest.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            -> {
                showEducationalDialogForPermissions(
                    this,
                    permissionsToRequest.slice(0..1).toTypedArray()
                )
                return
            }
            // `&&` binds tighter than `||`, so this reads: background plus coarse, or background
            // plus fine, or background alone. Only the first missing entry is asked. Example:
            // missing [FINE, BACKGROUND] asks for FINE; missing [BACKGROUND] asks for BACKGROUND.
            // Missing [COARSE] alone, or [COARSE, FINE] with background granted, matches no branch
            // and nothing is asked.
            permissionsToRequest.contains(Manifest.permission.ACCESS_COARSE_LOCATION)
                    && permissionsToRequest.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    || permissionsToRequest.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                    && permissionsToRequest.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    ||
                    (permissionsToRequest.size == 1 &&
                    permissionsToRequest.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
            -> {
                showEducationalDialogForPermissions(
                    this,
                    permissionsToRequest.slice(0..0).toTypedArray()
                )
                return
            }
        }
    }

    /**
     * Builds a rationale dialog whose confirm button sends the system request with code 22. The
     * stored denial count decides whether it is shown. Above 1, the system request is sent
     * directly and the dialog is dismissed unseen. For background-only requests, any denial
     * already counted in this session also dismisses it, and no request is sent.
     */
    private fun showEducationalDialogForPermissions(
        mContext: Context,
        permissions: Array<String>
    ) {
        // First dismiss the previous UI dialog instance if not already dismissed
        locationDialog?.dismiss()
        // Dialog Init
        val alertDialogBuilder = AlertDialog.Builder(mContext)
        val inflater = mContext.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.permissions_dialog, null)
        alertDialogBuilder.setView(dialogView)
        alertDialogBuilder.setCancelable(false)
        // Kept in the field so the next call can dismiss it before building a new one.
        locationDialog = alertDialogBuilder.create()
        // A single background permission gets the "all the time" wording; any other set gets the
        // foreground wording.
        if (permissions.size == 1 &&
            permissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        ) {
            // Add background location labels and title
            val message =
                "Set your location tracking to <b>“Allow all the time”</b>, so we can drop you some in-app gifts and relevant content, even when the app is closed."
            val boldPartsLocationAllow: Spanned =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                    message,
                    Html.FROM_HTML_MODE_LEGACY
                ) else Html.fromHtml(message)
            dialogView.findViewById<TextView>(R.id.titleTextView).text =
                getString(R.string.geofencing_background_location_title)
            dialogView.findViewById<TextView>(R.id.messageTextView).text =
                boldPartsLocationAllow

            // After more than one stored denial the permissions are requested
            // directly, without showing the dialog.
            if (PersistedPreferences.getInstance()
                    .getIntegerValue(
                        applicationContext,
                        PERMISSION_DENIALS,
                        0
                    ) > 1
            ) {
                ActivityCompat.requestPermissions(this, permissions, 22)
                locationDialog!!.dismiss()
            } else if (permissionDenials > 0) {
                locationDialog!!.dismiss()
            } else {
                // Showing permission rationale dialog to user
                locationDialog!!.show()
            }
        } else {
            // Add location labels and title
            val message =
                "Allow the app to use <b>location tracking</b>, so we can drop you some in-app gifts and relevant content, based on your current location."
            val boldPartsLocationAllow: Spanned =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                    message,
                    Html.FROM_HTML_MODE_LEGACY
                ) else Html.fromHtml(message)
            dialogView.findViewById<TextView>(R.id.titleTextView).text =
                getString(R.string.geofencing_location_title)
            dialogView.findViewById<TextView>(R.id.messageTextView).text =
                boldPartsLocationAllow

            // After more than one stored denial the permissions are requested
            // directly, without showing the dialog.
            if (PersistedPreferences.getInstance()
                    .getIntegerValue(
                        applicationContext,
                        PERMISSION_DENIALS,
                        0
                    ) > 1
            ) {
                // Foreground requests have no in-memory check: with a stored count of 0 or 1 the
                // rationale is always shown.
                ActivityCompat.requestPermissions(this, permissions, 22)
                locationDialog!!.dismiss()
            } else {
                // Showing permission rationale dialog to user
                locationDialog!!.show()
            }
        }
        // Set the on click listener for the positive button
        dialogView.findViewById<TextView>(R.id.textConfirm).setOnClickListener {
            // Now request for permissions on the system
            ActivityCompat.requestPermissions(
                this,
                permissions,
                22
            )
            // The listener is attached after `show()`; this still works because a click can only
            // happen after this method returns.
            locationDialog!!.dismiss()
        }
        // Customize the dialog
        locationDialog!!.window?.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        val windowLayoutParams: WindowManager.LayoutParams? =
            locationDialog!!.window?.attributes
        windowLayoutParams?.dimAmount = 0.6f
        locationDialog!!.window?.attributes = windowLayoutParams
        locationDialog!!.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    private fun hasPermission(permission: String): Boolean {
        // True only for an explicit grant; `ContextCompat` hides API level differences in the
        // check.
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, permission)
    }
    /**
     * Runs at most once per opt-in, and never while a previous check is unfinished. It asks the
     * location settings client whether `locationRequest` can be met. On success it registers
     * geofences if needed and starts updates. A resolvable failure shows the system dialog, whose
     * result arrives in `onActivityResult` with `REQUEST_CHECK_SETTINGS_CODE_FOR_GPS`.
     */
    private fun createLocationRequest() {
        if (!backgroundPermission && shouldShowLocationService) {
            shouldShowLocationService = false
            backgroundPermission = true
            val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
            val client: SettingsClient = LocationServices.getSettingsClient(this)
            val task = client.checkLocationSettings(builder.build())
            task.addOnSuccessListener {
                // Registration happens on the first run ever, or whenever the fence list changed
                // since the last persisted copy.
                if (Utils.getFirstTimeGeofencesRegistered(applicationContext) || !geofencesUnchanged) {
                    // Add to geofences if there are any changes to be made on the client
                    addGeofencesAndWait()
                }

                startLocationUpdates(locationRequest)
            }
            // Failures that cannot be resolved are dropped, and `backgroundPermission` stays true
            // until `startLocationUpdates` runs.
            task.addOnFailureListener { exception ->
                if (exception is ResolvableApiException) {
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        exception.startResolutionForResult(this, REQUEST_CHECK_SETTINGS_CODE_FOR_GPS)
                    } catch (sendEx: IntentSender.SendIntentException) {
                        // Ignore the error.
                    }
                }
            }
        }
    }

    /**
     * Needs fine or coarse permission; without either it returns before clearing
     * `backgroundPermission`. Otherwise it replaces any earlier callback and client, requests
     * updates on the main looper, and then clears the guard.
     */
    private fun startLocationUpdates(locationRequest: LocationRequest) {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) !=
            PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // Removing the old callback first keeps updates from arriving twice after a second
        // settings check.
        if (locationCallback != null) {
            fusedLocationClient?.removeLocationUpdates(locationCallback!!)
        }
        locationCallback = null
        fusedLocationClient = null
        locationCallback = LocationUpdateCallback()
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        if (locationCallback != null && fusedLocationClient != null) {
            fusedLocationClient!!.requestLocationUpdates(locationRequest,
                locationCallback!!, Looper.getMainLooper())
        }
        // Clearing the guard lets a later opt-in through `shouldShowLocationService` run another
        // settings check.
        backgroundPermission = false
    }

    /**
     * Turns the persisted geofence JSON into Play services geofences and registers them with the
     * shared PendingIntent. Registration happens only when fine location is granted; otherwise the
     * flow continues without geofences.
     */
    private fun addGeofencesAndWait() {
        // instantiate new geofencing client if not already done
        if (geofencingClient == null) {
            geofencingClient = LocationServices.getGeofencingClient(this)
        }
        // Get the persisted geofences and unpack them
        val fencesArray =
            GsonBuilder().create().fromJson(Utils.getGeoFences(this), Array<GeoFenceObject>::class.java)
        // Starting from an empty list each time keeps fences from the previous registration out of
        // this one.
        geoFenceList.clear()
        val fencesList = fencesArray.toList()
        fencesList.forEach { fence ->
            Log.v("GeoFencesKey", fence.key)
            // Exactly one notification with an enter trigger watches enter; exactly one with an
            // exit trigger watches exit. Any other case watches both. Example: ntfs [enter, exit]
            // and an empty ntfs both use ENTER or EXIT.
            val transitionType = if (fence.ntfs.size == 1 &&
                fence.ntfs[0].trigger == TriggerGeofence.ENTER.rawValue
            ) {
                Geofence.GEOFENCE_TRANSITION_ENTER
            } else if (fence.ntfs.size == 1 &&
                fence.ntfs[0].trigger == TriggerGeofence.EXIT.rawValue
            ) {
                Geofence.GEOFENCE_TRANSITION_EXIT
            } else {
                Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT
            }
            // The key becomes the request id, and the radius is converted to float metres. Alerts
            // may be delayed by up to 5000 ms, and fences use the constant expiration.
            geoFenceList.add(Geofence.Builder()
                .setRequestId(fence.key)
                .setCircularRegion(fence.lat, fence.lng, fence.radius.toFloat())
                .setExpirationDuration(GEOFENCE_EXPIRATION_IN_MILLISECONDS)
                .setTransitionTypes(transitionType)
                .setNotificationResponsiveness(5000)
                .build())
        }

        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED) {
            geofencingClient?.addGeofences(getGeofencingRequest(geoFenceList), geofencePendingIntent)?.apply {
                addOnSuccessListener {
                    Log.v("GeoFences","Added")
                    // Clears the first-time flag only after a successful add, so a failed first
                    // attempt is retried on the next settings success.
                    PersistedPreferences.getInstance().persistBoolean(
                        applicationContext,
                        "geofences_first_time_registered",
                        false)
                }
                addOnFailureListener {
                    Log.v("GeoFences","Failed")
                }
            }
            // Else continue on flow without enabling Geofencing client
        }
    }

    private fun getGeofencingRequest(geofenceList: ArrayList<Geofence>): GeofencingRequest {
        return GeofencingRequest.Builder().apply {
            // `INITIAL_TRIGGER_ENTER` fires an enter event right away for fences the device is
            // already inside.
            setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            addGeofences(geofenceList)
        }.build()
    }

    /**
     * Request code 20 comes from the notification dialog and 22 from the location rationale; other
     * codes are left to the superclass.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            20 -> {
                val isGranted = hasAllPermissionsGranted(grantResults)
                onNotificationsPermissionsResult(isGranted)
            }
            22 -> {
                val isGranted = hasAllPermissionsGranted(grantResults)
                onPermissionResult(isGranted)
            }
        }
    }

    /**
     * A grant continues the location flow at once. A denial stores `ntf_accepted` as false, so
     * `askForPermissionsToStartLocationFlow` will not show the education dialog again.
     */
    private fun onNotificationsPermissionsResult(isGranted: Boolean) {
        // The flow for location request fetching and registration for geofences is followed
        if (isGranted) checkNewArrayAndRequestLocationPermissions() else {
            PersistedPreferences.getInstance().persistBoolean(
                applicationContext,
                "ntf_accepted", false)
        }
    }

    /**
     * Stops when there are no geofences, or when `Utils.getUserAccessLocation` returns true.
     * Otherwise it requests location permissions unless the notification dialog just cleared
     * `secondBgFgCycleForPermissions`. In that case this one call is skipped and the flag
     * re-armed. Example: the dialog shows, and the user grants notifications. The result lands
     * here with the flag false, so nothing is requested now, and the next environment load asks.
     */
    private fun checkNewArrayAndRequestLocationPermissions() {
        if (newArrayOfGeofences.isNullOrEmpty() || Utils.getUserAccessLocation(applicationContext)) return
        if (secondBgFgCycleForPermissions) requestGeofencingPermissions()
        secondBgFgCycleForPermissions = true
    }

    private fun onPermissionNeedsExplanation() { }

    private fun hasAllPermissionsGranted(grantResults: IntArray): Boolean {
        // An empty result array, as happens when a request is interrupted, counts as not granted.
        return grantResults.isNotEmpty() && grantResults.none { it == PackageManager.PERMISSION_DENIED }
    }

    /**
     * A grant resets both the stored and in-memory denial counts, then moves on. Android 10 and
     * below go straight to the settings check. Later versions re-run the permission check so
     * background location is asked as its own step. A denial loads the stored count, adds one and
     * stores it. Example: stored 1 becomes 2, and from then on the rationale dialogs are skipped
     * and the system prompt appears directly.
     */
    private fun onPermissionResult(isGranted: Boolean) {
        when {
            isGranted -> {
                // Handle permission granted case
                // Reset the stored denial count
                PersistedPreferences.getInstance()
                    .persistInteger(applicationContext, PERMISSION_DENIALS, 0)
                permissionDenials = 0
                // On Android 11 and later, granting foreground leaves background missing, so the
                // second pass reaches the background-only branch.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    createLocationRequest()
                } else {
                    checkPermissionsBeforeDialog(
                        arrayOf(
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION
                        )
                    )
                }
            }
            else -> {
                // Handle permission denied case
                permissionDenials = PersistedPreferences.getInstance()
                    .getIntegerValue(
                        applicationContext,
                        PERMISSION_DENIALS,
                        0
                    )
                PersistedPreferences.getInstance().persistInteger(
                    applicationContext,
                    PERMISSION_DENIALS,
                    ++permissionDenials
                )
            }
        }
    }

    /**
     * Refreshes the user from the server and persists it. It compares the old role with the new
     * one for `notifyRoleIdChange` and redraws the deletion warning using the same rules as
     * `onResume`. It then broadcasts the deletion date to other parts of the app.
     */
    open fun authorizeUser() {
        splashProvider.authorise(object : SplashProviderResponse.Callback<AuthorizationResponse> {
            override fun onResult(result: AuthorizationResponse) {
                // Read before persisting, because `persistUserDetails` replaces the stored role.
                val previousRoleId = UserDetails.getInstance().roleId
                PersistedPreferences.getInstance().persistUserDetails(this@BaseActivity, result)
                notifyRoleIdChange(this@BaseActivity, previousRoleId, result.data.roleId)
                // update UI
                if (result.data.deletionDate != null && shouldUpdateUI) {
                    //do an ui update
                    val accountDeletionDate = spannedStringDeletionDate()
                    binding.accountDeletionWarning.accountDeletionText.apply {
                        setText(accountDeletionDate)
                    }
                    binding.accountDeletionWarning.constraintWarningDeletion.visibility = VISIBLE
                } else {
                    binding.accountDeletionWarning.constraintWarningDeletion.visibility = GONE
                }
                // A visible live banner again takes priority over the deletion warning.
                if (binding.countDownTimer.liveStreamWillBeginTextView.isVisible) {
                    binding.accountDeletionWarning.constraintWarningDeletion.visibility = GONE
                }
                // broadcast receiver
                val intent = Intent()
                intent.action = "authentication_received_user_date"
                // An empty string stands for no deletion date, so receivers never get a null
                // extra.
                intent.putExtra("userdetails_deletiondate", result.data.deletionDate ?: "")
                sendBroadcast(intent)
            }

            override fun onError(error: Throwable?, errorMessage: String?) {
                try {
                    ErrorDialog.newInstance(this@BaseActivity).displayError(
                        Utils.getErrorMessageOrDefault(
                            errorMessage,
                            R.string.something_went_wrong, this@BaseActivity
                        )
                    )
                } catch (e: Exception) {
                    e.message?.let { message -> Log.e("Error dialog", message) }
                }
                // Only an unauthorized error forces logout; other errors just show the dialog.
                if (Utils.isUnauthorizedRequest(error)) {
                    NavigationRouter.logOut(this@BaseActivity)
                }
            }

            override fun onNoNetwork() {

            }
        })
    }

    /**
     * Builds "<banner text> <month> <day><suffix>, <year>." from the stored deletion time. Seconds
     * are multiplied by 1000 to give the milliseconds `DateUtils` expects. Every part after the
     * banner text carries its own bold span.
     */
    private fun spannedStringDeletionDate(): SpannedString {
        val stringBuilder = SpannableStringBuilder()
        val deletionDate = UserDetails.getInstance().user.deletionDate
        val day = DateUtils.dayOfMonthDeletion(deletionDate.toLong() * 1000)
        // Example: day "22" gives "22nd" and "3" gives "3rd". "11", "12" and "13" are not listed,
        // so they fall to "th".
        val ending = when (day) {
            "1", "21", "31" -> "st"
            "2", "22" -> "nd"
            "3", "23" -> "rd"
            else -> "th"
        }
        stringBuilder.append(getString(R.string.account_deleted_on_banner)).append(" ")
        val boldPart = StyleSpan(Typeface.BOLD)
        var from = stringBuilder.length
        stringBuilder.append(DateUtils.month(UserDetails.getInstance().user.deletionDate.toLong() * 1000))
        // `SPAN_INCLUSIVE_EXCLUSIVE` with start at the old length and end at the new length bolds
        // exactly the text just appended.
        stringBuilder.setSpan(boldPart, from, stringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        stringBuilder.append(" ")
        val boldPart2 = StyleSpan(Typeface.BOLD)
        from = stringBuilder.length
        stringBuilder.append(DateUtils.dayOfMonthDeletion(UserDetails.getInstance().user.deletionDate.toLong() * 1000))
        stringBuilder.setSpan(boldPart2, from, stringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // Append day ending
        val boldPart3 = StyleSpan(Typeface.BOLD)
        from = stringBuilder.length
        stringBuilder.append(ending)
        stringBuilder.setSpan(boldPart3, from, stringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val boldPartComma = StyleSpan(Typeface.BOLD)
        from = stringBuilder.length
        stringBuilder.append(", ")
        stringBuilder.setSpan(boldPartComma, from, stringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val boldPartYear = StyleSpan(Typeface.BOLD)
        from = stringBuilder.length
        stringBuilder.append(DateUtils.year(UserDetails.getInstance().user.deletionDate.toLong() * 1000))
        stringBuilder.setSpan(boldPartYear, from, stringBuilder.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val boldPartDot = StyleSpan(Typeface.BOLD)
        from = stringBuilder.length
        stringBuilder.append(".")
        stringBuilder.setSpan(boldPartDot, from, stringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // Copied into an immutable `SpannedString` so the caller gets a fixed value.
        return SpannedString(stringBuilder)
    }

    /**
     * Adds a fragment to the second container with a fade, or shows the fragment already stored
     * under that tag. When the tag exists, the `fragment` argument is not used.
     */
    fun addFragment(fragment: Fragment, fragmentTag: String) {
        val transaction = supportFragmentManager.beginTransaction()
        val visibleFragment = supportFragmentManager.findFragmentByTag(fragmentTag)
        if (visibleFragment == null) {
            transaction.add(R.id.fragment_container_2, fragment, fragmentTag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit()
        } else {
            transaction.show(visibleFragment).commit()
        }
    }

    fun getFragmentWithTag(tag: String): Fragment? {
        return supportFragmentManager.findFragmentByTag(tag)
    }

    override fun onNoNetworkConnection() {

    }

    /**
     * Offline hides both banners and shows the offline text. Back online, the deletion warning
     * returns only when allowed and no live banner is visible, and a running broadcast restores
     * the live banner. A countdown banner returns with the next countdown tick, because
     * `updateCountDown` is skipped only while the offline text is visible.
     */
    override fun onNetworkStateChanged(isConnected: Boolean) {
        if (!isConnected) {
            binding.countDownTimer.liveStreamWillBeginTextView.visibility = GONE
            binding.accountDeletionWarning.constraintWarningDeletion.visibility = GONE
            binding.noInternetConnection.noInternetConnectionText.visibility = VISIBLE
        } else {
            binding.noInternetConnection.noInternetConnectionText.visibility = GONE
            if (UserDetails.getInstance().user.deletionDate != null && shouldUpdateUI && !binding.countDownTimer.liveStreamWillBeginTextView.isVisible) {
                //do an ui update
                val accountDeletionDate = spannedStringDeletionDate()
                binding.accountDeletionWarning.accountDeletionText.apply {
                    setText(accountDeletionDate)
                }
                binding.accountDeletionWarning.constraintWarningDeletion.visibility = VISIBLE
            } else {
                binding.accountDeletionWarning.constraintWarningDeletion.visibility = GONE
            }
            if (LiveStreamManager.broadcastingNow) {
                displayLiveStreamBanner()
                displayLiveNow()
            }
        }
    }

    /**
     * Priority order: a running broadcast shows "live now". Otherwise a running countdown shows
     * the remaining time and calls the `onCountDown` hook. Otherwise the banner is hidden.
     */
    internal open fun handleStreamStatus() {
        if (LiveStreamManager.broadcastingNow) {
            displayLiveStreamBanner()
            displayLiveNow()
        } else {
            when {
                LiveStreamManager.isCounting() -> {
                    displayLiveStreamBanner()
                    setCountDownText(
                        LiveStreamManager.countDownMinutes,
                        LiveStreamManager.countDownSeconds
                    )
                    onCountDown()
                }
                else -> hideLiveStreamBanner()
            }
        }
    }

    private fun displayLiveNow() {
        binding.countDownTimer.liveStreamWillBeginTextView.text = this.resources.getString(R.string.banner_live_stream_available_now)
    }

    /**
     * Hook for subclasses, called after the countdown text is set; empty here.
     */
    open fun onCountDown() {
    }

    /**
     * Showing the live banner always hides the deletion warning, so both never appear together.
     */
    private fun displayLiveStreamBanner() {
        binding.countDownTimer.liveStreamWillBeginTextView.visibility = VISIBLE
        binding.accountDeletionWarning.constraintWarningDeletion.visibility = GONE
    }

    /**
     * Shows the deletion warning when a deletion date exists, then hides it again if
     * `shouldUpdateUI` is false or a broadcast is running. The later checks override the first.
     */
    open fun hideLiveStreamBanner() {
        binding.countDownTimer.liveStreamWillBeginTextView.visibility = GONE
        if (UserDetails.getInstance().user.deletionDate != null) {
            binding.accountDeletionWarning.constraintWarningDeletion.visibility = VISIBLE
        }
        if (!shouldUpdateUI)
            binding.accountDeletionWarning.constraintWarningDeletion.visibility = GONE
        if (LiveStreamManager.broadcastingNow)
            binding.accountDeletionWarning.constraintWarningDeletion.visibility = GONE
    }

    override fun onProductsReceived(products: MutableList<ProductDetails>) {

    }

    override fun onAuthenticationError(error: String?) {

    }

    override fun onBalanceReceived(balance: Int, errorMessage: String?) {

    }

    /**
     * A countdown tick from the local broadcast. It is ignored while the offline text is visible.
     * Otherwise the banner is shown with the minutes and seconds from `extra_service_bundle`. A
     * missing bundle does nothing.
     */
    private fun updateCountDown(intent: Intent) {
        if (binding.noInternetConnection.noInternetConnectionText.visibility != VISIBLE) {
            val bundle = intent.getBundleExtra("extra_service_bundle")
            bundle?.let {
                displayLiveStreamBanner()

                val minutes = bundle.getLong("extra_minutes")
                val seconds = bundle.getLong("extra_seconds")

                setCountDownText(minutes, seconds)
            }
        }
    }

    /**
     * The string resource takes minutes and then seconds as its two format arguments.
     */
    private fun setCountDownText(minutes: Long, seconds: Long) {
        binding.countDownTimer.liveStreamWillBeginTextView.text = String.format(
            resources.getString(R.string.banner_live_video_starts_in_future), minutes,
            seconds
        )
    }

    private fun createLiveStreamTimestampListener(): LiveStreamTimestampListener {
        // A new listener per call, so each `onStart` hands `FCMDatabaseObserver` a fresh one bound
        // to this activity.
        return LiveStreamTimestampCallback(this)
    }

    private fun registerResultsReceiver() {
        // Local broadcast, so only senders inside this process reach `resultReceiver`.
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver,
                IntentFilter("broadcast_aplication_data")
        )
    }

    private fun unregisterResultsReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver)
    }

    /**
     * Dispatches on `extra_command`: 1000 is a countdown tick, 1001 shows the banner, and 1002
     * means broadcasting started. A missing command reads as 0 and, like any other value, is
     * ignored.
     */
    private val resultReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.getIntExtra("extra_command", 0)) {
                1000 -> {
                    // Reaching this branch means the intent was not null, because the command came
                    // from it.
                    updateCountDown(intent!!)
                }
                1001 -> {
                    displayLiveStreamBanner()
                }
                1002 -> {
                    onBroadcastingNow()
                }
            }
        }
    }

    /**
     * Builds a new receiver for each resume. A "live" notification reloads the stream state.
     * "live" and "live_abort" otherwise stay silent. Any other type, including a missing one read
     * as "unknown", refreshes the drawer's unread count, and refetches the list when the
     * notifications screen is the current one.
     */
    private fun addLiveNotificationListener() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("notification_ui_change")
        updateUIReceiver = object : BroadcastReceiver() {
            val silentNotificationTypes = setOf("live", "live_abort")
            override fun onReceive(context: Context, intent: Intent) {
                val notificationType = intent.getStringExtra("type") ?: "unknown"
                // If notification is of type live stream, then invoke endpoint to reflect new state
                if (notificationType == "live") LiveStreamManager
                    .getInitStreamState(
                        streamStateLoaded,
                        streamStateLoadFailed,
                        streamStateHandler(this@BaseActivity)
                    )
                // If notification is not of type live CTA nor live abort CTA, then show notification in UI
                if (!silentNotificationTypes.contains(notificationType)) {
                    onNewNotificationComeIn()
                }
            }
            private fun onNewNotificationComeIn() {
                navigationDrawerFragment.refreshNotificationsCount()
                (this@BaseActivity as? NotificationsActivity)?.fetchNewNotifications()
            }
        }
        registerReceiver(
            updateUIReceiver,
            intentFilter,
            Context.RECEIVER_NOT_EXPORTED
        )
    }

    abstract fun getChildFragmentTag(): String
    /**
     * The property's getter would otherwise compile to `getChildFragmentTag()` and clash with the
     * abstract function of that name, so the `JvmName` renames it.
     */
    val childFragmentTag: String @JvmName("childFragmentTagValue") get() = getChildFragmentTag()

    /**
     * The live banner opens the live stream, and the deletion warning opens settings.
     */
    private fun attachClickListenerOnLiveBanner() {
        binding.countDownTimer.liveStreamWillBeginTextView.setOnClickListener {
            onBannerClicked()
        }
        binding.accountDeletionWarning.constraintWarningDeletion.setOnClickListener {
            onClickActionToProfile()
        }
    }

    /**
     * Settings may keep the user on screen through its leave dialog. The live stream screen
     * ignores the tap because it is already the target.
     */
    private fun onBannerClicked() {
        if (this is SettingsState && this.shouldLeaveSettingsWithDialog(Routes.liveVideo.rawValue)) {
            return
        }
        if(this is LiveStreamFeedActivity) {
            return
        } else {
            onClickActionToLiveStream()
        }
    }

    private fun onClickActionToLiveStream() {
        NavigationRouter.goTo(LiveStreamFeedActivity::class.java, this)
    }

    private fun onClickActionToProfile() {
        NavigationRouter.routeTo(Routes.settings.rawValue,true, this)
    }

    override fun liveVideoItemSelected() {
        if (this is SettingsState && this.shouldLeaveSettingsWithDialog(Routes.liveVideo.rawValue)) {
            return
        }
        NavigationRouter.goTo(LiveStreamFeedActivity::class.java, this)
    }

    /**
     * Inside settings it switches tabs instead of opening a new screen. With `has_inapp` true,
     * wallet is tab 1 and subscriptions tab 2. Without it, wallet is tab 0 and subscriptions tab
     * 1. `showWallet` wins when both flags are set. Elsewhere it opens settings with both flags as
     * extras.
     */
    override fun settingsItemSelected(showWallet: Boolean, showSubscription: Boolean) {
        if (this is SettingsState) {
            val tabPosition = if (this.resources.getBoolean(R.bool.has_inapp)) 1 else 0
            when {
                showWallet -> this.showSettingsTabAt(tabPosition)
                showSubscription -> this.showSettingsTabAt(if (tabPosition != 0) 2 else 1)
                else -> { }
            }
            return
        }
        val bundle = mapOf("show_wallet" to showWallet, "show_subscription" to showSubscription)
        NavigationRouter.goTo(SettingsActivity::class.java, this, bundle)
    }

    /**
     * Shows "live now" and then lets subclasses start playback through `playLiveBroadcast`.
     */
    open fun onBroadcastingNow() {
        displayLiveStreamBanner()
        displayLiveNow()
        playLiveBroadcast()
    }

    open fun playLiveBroadcast() {
    }

    private fun initMusicFloatingButton() {
        setMusicPlayerButtonOnTouchListener()
        setMusicPlayerImageViewAction()
    }

    private fun setMusicPlayerButtonOnTouchListener() {
        binding.musicPlayingContainer.setOnTouchListener(MusicFloatingButtonTouchListener(this))
    }

    /**
     * Closing the drawer comes first, so it is closed even when the settings leave dialog cancels
     * the navigation.
     */
    private fun setMusicPlayerImageViewAction() {
        binding.musicPlayingContainer.setOnClickListener {
            navigationDrawerFragment.closeDrawer()
            if (this is SettingsState && this.shouldLeaveSettingsWithDialog(Routes.music.rawValue)) {
                return@setOnClickListener
            }
            goToMusicAlbumActivity()
            Utils.hideSoftInput(this)
        }
    }

    /**
     * With no album in the current metadata, `currentAlbumId` returns `NO_ALBUM_ID` and nothing
     * happens.
     */
    open fun goToMusicAlbumActivity() {
        val currentAlbumId = currentAlbumId
        if (currentAlbumId != NO_ALBUM_ID) {
            NavigationRouter.goToMusicAlbumActivity(currentAlbumId, this)
        }
    }

    /**
     * Reads the numeric `album_id` from the metadata of the item now playing. Missing metadata, a
     * missing key or an empty value all give `NO_ALBUM_ID`.
     */
    private val currentAlbumId: Int
        get() {
            var currentAlbumId: String? = null
            val metaData = mediaBrowserConnection?.metaData
            metaData?.let {
                currentAlbumId = metaData.getString("album_id")
            }
            currentAlbumId?.let {
                if (!TextUtils.isEmpty(currentAlbumId)) {
                    return currentAlbumId!!.toInt()
                }
            }
            return NO_ALBUM_ID
        }

    override fun hideToolbar() {
        binding.toolbarLayout.visibility = GONE
    }

    override fun showToolbar() {
        binding.toolbarLayout.visibility = VISIBLE
    }

    override fun isCountDownStarted(): Boolean {
        return LiveStreamManager.isCounting()
    }

    /**
     * Returns the connection as it is. When it is null it first logs and records a
     * `NullMediaBrowserException` carrying user id, role, whether the hash is blank and the class
     * name. Only the last 1800 characters of the screen log are kept, followed by "...". Example:
     * a 2500-character log keeps characters 700 to 2499.
     */
    override fun getMediaConnection(): MediaBrowserConnection? {
        if (mediaBrowserConnection == null) {
            val userId = UserDetails.getInstance().id
            val roleId = UserDetails.getInstance().roleId
            val isUserHashNull = AccountCredentials.userHash.isNullOrBlank()
            val className = javaClass.simpleName
            val screenlogDescription = Utilities.getScreenLog(this)
            val errorMessage =
                "{ UserId: $userId, UserRole: $roleId, UserHashIsNull: $isUserHashNull, " +
                    "Class: $className }, Screen Log: ${screenlogDescription.let { 
                        if (it.length >= 1800) {
                            it.subSequence(it.length - 1800, it.length).toString() + "..."
                        } else {
                            it
                        }
                    }}"
            Log.e(
                getTAG(),
                "getMediaConnection: ",
                NullMediaBrowserException("Media browser connection was null for user: $errorMessage")
            )
            FirebaseCrashlytics.getInstance()
                .recordException(NullMediaBrowserException("Media browser connection was null for user: $errorMessage"))
        }
        return mediaBrowserConnection
    }

    /**
     * Hook run after the media connection is established; it only logs here.
     */
    open fun onServiceConnected() {
        TalnoTecLogger.d(getTAG(), "onServiceConnected")
    }

    open fun onServiceDisconnected() {
        TalnoTecLogger.d(getTAG(), "onServiceDisconnected")
    }

    private val playbackState: PlaybackStateCompat?
        get() = mediaBrowserConnection?.playbackState

    /**
     * Each playback change updates the music indicator and is re-broadcast locally with the state
     * code.
     */
    private val mMediaControllerCallback: MediaControllerCompat.Callback =
        object : MediaControllerCompat.Callback() {
            override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
                showMusicGifByState(state)
                state?.let { notifyMusicStateChanged(it) }
            }
        }

    private fun showMusicGifByState(state: PlaybackStateCompat?) {
        // Shown only while playing and while the screen allows it through `shouldDisplayMusicGif`.
        setMusicGifVisibility(isPlaying(state) && shouldDisplayMusicGif())
    }

    open fun shouldDisplayMusicGif(): Boolean {
        return true
    }

    /**
     * The container copies the image's visibility, so the floating button and the animation appear
     * and hide together.
     */
    open fun setMusicGifVisibility(isVisible: Boolean) {
        binding.musicPlayingImageViewActivity.visibility = if (isVisible) VISIBLE else GONE
        binding.musicPlayingContainer.visibility = binding.musicPlayingImageViewActivity.visibility
        if (isVisible) {
            musicGifDrawable?.start()
        } else {
            musicGifDrawable?.stop()
        }
    }

    private fun isPlaying(state: PlaybackStateCompat?): Boolean {
        return state != null && state.state == PlaybackStateCompat.STATE_PLAYING
    }

    /**
     * Sends the `PlaybackStateCompat` state code through a local broadcast for other in-process
     * listeners.
     */
    private fun notifyMusicStateChanged(state: PlaybackStateCompat) {
        val intent = Intent("broadcast_music_playback_state_change")
        intent.putExtra("extra_music_state", state.getState())
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    private fun goToMusicIfRequired(intent: Intent) {
        goToMusicAlbumActivityFromIntent(intent)
    }

    /**
     * Opens the album named by the launching intent's `album_id`. It removes the extra after
     * navigating, so a later reconnect does not open the album again.
     */
    private fun goToMusicAlbumActivityFromIntent(intent: Intent?) {
        intent?.let {
            val albumId = intent.getStringExtra("album_id")
            albumId?.let {
                if (!TextUtils.isEmpty(albumId)) {
                    NavigationRouter.goToMusicAlbumActivity(albumId.toInt(), this)
                    intent.removeExtra("album_id")
                }
            }
        }
    }

    /**
     * Connection results from the media browser; both paths clear `connecting` so the next
     * `onStart` can connect again.
     */
    private inner class ConnectionCallback : MediaBrowserConnection.ConnectionCallback {
        /**
             * Override to handle the connection completed event. By the time of the event, you will
             * have a connection to the [MediaBrowserServiceCompat] and you will have a
             * [android.support.v4.media.session.MediaControllerCompat] connected with the
             * underlying [android.support.v4.media.session.MediaSessionCompat].
         */
        override fun onConnected() {
            connecting = false
            // Subscribing before reading `playbackState` means later state changes also reach the
            // indicator.
            mediaBrowserConnection?.subscribe(mMediaControllerCallback)
            onServiceConnected()
            showMusicGifByState(playbackState)
            goToMusicIfRequired(intent)
        }

        /**
             * Override to handle the [MediaControllerCompat] disconnection event. Subscribers and
             * media controller references will be automatically cleared after this event.
         */
        override fun onDisconnected() {
            connecting = false
            onServiceDisconnected()
            showMusicGifByState(playbackState)
            // The indicator is updated before unsubscribing, using whatever state the connection
            // reports at that point.
            mediaBrowserConnection?.unSubscribe(mMediaControllerCallback)
        }
    }

    /**
     * Used only for crash reporting, when `getMediaConnection` finds no connection.
     */
    private class NullMediaBrowserException(message: String) : Exception(message)

    /**
     * Dismisses any earlier dialog, then shows a new one unless the activity is finishing.
     * Exceptions while showing are logged instead of thrown.
     */
    override fun showErrorDialog(message: String) {
        try {
            errorDialog?.dismiss()
            if (isFinishing) {
                return
            }
            errorDialog = ErrorDialog.newInstance(this)
            errorDialog?.displayError(message)
        } catch (e: Exception) {
            e.message?.let {
                Log.e("Error dialog", it)
            }
        }
    }

    /**
     * Dialogs are cancellable by default. The single OK button runs `okCallback`, and a null
     * callback just closes the dialog.
     */
    open fun showAlertDialog(title: String, message: String, cancellable: Boolean = true, okCallback: DialogInterface.OnClickListener? = null) {
        val alertDialogBuilder = androidx.appcompat.app.AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(title)
        alertDialogBuilder.setMessage(message)
        alertDialogBuilder.setPositiveButton("OK", okCallback)
        alertDialogBuilder.setCancelable(cancellable)
        alertDialogBuilder.show()
    }

    /**
     * Stops music before logout and always lets it proceed.
     */
    override fun logout(): Boolean {
        forceStopMusic()
        return true
    }

    fun forceStopMusic() {
        mediaBrowserConnection?.sendCommand("command-force-stop")
    }

    /**
     * Each control is a no-op while there is no connection or no controller.
     */
    override fun playForItem(item: MediaBrowserCompat.MediaItem) {
        mediaBrowserConnection?.controls()?.playFromMediaId(item.mediaId, null)
    }

    override fun pause() {
        mediaBrowserConnection?.controls()?.pause()
    }

    override fun seekTo(position: Long) {
        mediaBrowserConnection?.controls()?.seekTo(position)
    }

    override fun play() {
        mediaBrowserConnection?.controls()?.play()
    }

    /**
     * Runs on every resume, so `WalletManager` reports to the screen that was resumed most
     * recently.
     */
    open fun initializeBillingLibrary() {
        WalletManager.presenter = this
        WalletManager.initBillingHelper(this, purchaseProductCallback, false)
    }

    override fun setLoadingIndicator(isLoading: Boolean, expiryTime: Long) {

    }

    /**
     * An acknowledged subscription is sent to the server only while the user is still free. Any
     * other purchase is always sent. Example: an acknowledged subscription for a user who is no
     * longer free stops here.
     */
    override fun onPurchaseUpdated(purchase: Purchase) {
        if (purchase.isAcknowledged && purchase.isSubscription(this)) {
            if (!UserDetails.getInstance().isFree()) {
                return
            }
        }
        WalletManager.sendPendingPurchaseToServer(purchase)
    }

    /**
     * On success the purchase is consumed and routed through `purchaseProductCallback`. On error
     * it is reported with a fresh UUID and shown. A 400 response still consumes the purchase and
     * re-authorizes subscription buyers; other errors mark validation as failed. The pending id is
     * removed in every case.
     */
    override fun onPaymentValidationReceived(
        purchase: Purchase,
        message: String,
        error: Throwable?
    ) {
        if (error == null) {
            WalletManager.consumePurchase(this, purchase)
            purchaseProductCallback(purchase, message, null, null)
        } else {
            // The same UUID goes to the crash report and the user-facing message, so the two can
            // be matched.
            val errorId = UUID.randomUUID().toString()
            Utils.sendExceptionDetailsToFirebase(error, errorId, "BaseActivity/onPaymentValidationReceived")
            val errorMessage = Utils.errorMessageWithUuid(error, errorId, "Could not process your coin purchase")
            errorMessage?.let { showErrorDialog(it) }
            if (Utils.checkRequestStatusCode(error, 400)) {
                WalletManager.consumePurchase(this, purchase)
                if (purchase.isSubscription(this)) authorizeUser()
            } else {
                WalletManager.failedToValidatePayment()
            }
        }
        PersistedPreferences.getInstance().removePendingPurchaseId(this, purchase)
    }

    override fun onSubscriptionsReceived() {
        // Settings updates its subscription tab directly; other screens announce the result with a
        // broadcast.
        when (this) {
            is SettingsActivity -> {
               this.settingsPagerFragment.notifySubscriptionFragment()
            }
            else -> {
                val intent = Intent()
                intent.action = "subscriptions_received"
                sendBroadcast(intent)
            }
        }
    }

    override fun showErrorDialog(messageStringResourceId: Int) {
        val errorMessage = getString(messageStringResourceId)
        showErrorDialog(errorMessage)
    }

    override fun showToast(messageStringResourceId: Int) {
        Utils.displayToastMessage(this, messageStringResourceId)
    }

    override fun unSubscribe() {
        WalletManager.provider.unSubscribe()
    }

    override fun provideContext(): Context {
        return this
    }

    /**
     * Passes results to the subscription fragment first, then handles request 3 and the location
     * settings dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.findFragmentByTag(SUBSCRIPTION_FRAGMENT_TAG)?.onActivityResult(requestCode, resultCode, data)

        // Request 3 opens the subscription screen when the result carries `open_subscriptions`.
        if (requestCode == 3) {
            data?.let {
                val openSubscriptions = it.getBooleanExtra("open_subscriptions", false)
                if (openSubscriptions) {
                    NavigationRouter.goToSubscriptionActivity(this)
                }
            }
        } else if (requestCode == REQUEST_CHECK_SETTINGS_CODE_FOR_GPS) {
            // Both outcomes run the same steps: geofences are registered if needed and updates are
            // requested. `startLocationUpdates` still checks permission first.
            when (resultCode) {
                RESULT_OK -> {
                    if (Utils.getFirstTimeGeofencesRegistered(applicationContext) || !geofencesUnchanged) {
                        // Add to geofences if there are any changes to be made on the client
                        addGeofencesAndWait()
                    }
                    startLocationUpdates(locationRequest)
                }
                else -> {
                    if (Utils.getFirstTimeGeofencesRegistered(applicationContext) || !geofencesUnchanged) {
                        // Add to geofences if there are any changes to be made on the client
                        addGeofencesAndWait()
                    }
                    startLocationUpdates(locationRequest)
                }
            }
        }
    }

    fun closeCurrentBottomSheet() {
        // Dismisses only a sheet that is currently resumed.
        if (bottomSheetDialog.isResumed) {
            bottomSheetDialog.dismiss()
        }
    }

    /**
     * Each `openBottomSheet` overload copies the same author fields from its content type into
     * `slideBottomSheetUp`; only the live-comment overload lets the caller pick the orientation.
     */
    fun openBottomSheet(post: Post) {
        val avatarUrl = post.owner.avatarUrl
        val description = post.owner.about
        val username = post.owner.username
        val color = post.owner.color
        val roleId = post.owner.roleId
        val roleLabel = post.owner.roleLabel
        val userId = post.owner.id
        slideBottomSheetUp(avatarUrl, description, username, color, roleId, roleLabel, userId, orientationPortrait = true)
    }

    fun openBottomSheet(post: CommentContentItem) {
        val avatarUrl = post.user.avatarUrl
        val description = post.user.about
        val username = post.user.username
        val color = post.user.color
        val roleId = post.user.roleId
        val roleLabel = post.user.roleLabel
        val userId = post.user.id
        slideBottomSheetUp(avatarUrl, description, username, color, roleId, roleLabel, userId, orientationPortrait = true)
    }

    open fun openBottomSheet(post: LiveComment, orientationPortrait: Boolean) {
        val avatarUrl = post.owner.avatarUrl
        val description = post.owner.about
        val username = post.owner.username
        val color = post.owner.color
        val roleId = post.owner.roleId
        val roleLabel = post.owner.roleLabel
        val userId = post.owner.id
        slideBottomSheetUp(avatarUrl, description, username, color, roleId, roleLabel, userId, orientationPortrait = orientationPortrait)
    }

    /**
     * Refills the shared sheet with the given profile and shows it under one fixed tag.
     */
    private fun slideBottomSheetUp(
        avatarUrl: String?,
        about: String?,
        username: String,
        color: String,
        userRoleId: String,
        userRoleLabel: String,
        userId: String,
        orientationPortrait: Boolean
    ) {
        bottomSheetDialog.textOfInputs(avatarUrl, about, username, color, userRoleId, userRoleLabel, userId, orientationPortrait)
        bottomSheetDialog.show(this.supportFragmentManager, "CustomBottomSheetDialogFragment")
    }

    companion object {
        /**
         * Shared across all screens, so an environment load on one screen also updates observers
         * on the others.
         */
        var buttonShareUri = MutableLiveData<AppEnvironmentResponse>()
        /**
         * Preference key for the stored location-permission denial count.
         */
        const val PERMISSION_DENIALS = "permission_denials"
        const val KEY_FETCHED_LIVESTREAM_URL = "FETCHED_LIVESTREAM_URL"
        /**
         * Request code for the location settings resolution dialog, matched in `onActivityResult`.
         */
        const val REQUEST_CHECK_SETTINGS_CODE_FOR_GPS = 123
        const val UPDATE_INTERVAL_IN_MILLISECONDS = 120000L
        /**
         * The largest `Long`, so registered fences effectively never time out.
         */
        const val GEOFENCE_EXPIRATION_IN_MILLISECONDS = Long.MAX_VALUE
        /**
         * Sentinel meaning no album is playing; `goToMusicAlbumActivity` checks for it.
         */
        private const val NO_ALBUM_ID = -1
        /**
         * Tags under which fragments are added and later found through `findFragmentByTag`,
         * exposed as static getters for Java callers.
         */
        @JvmStatic
        val VIDEOS_FRAGMENT_TAG = "videosFragment"
        @JvmStatic
        val HOME_FEED_FRAGMENT_TAG = "homeFeedFragment"
        @JvmStatic
        val FANWALL_FRAGMENT_TAG = "fanWallFragment"
        @JvmStatic
        val PREMIUMWALL_FRAGMENT_TAG = "premiumWallFragment"
        @JvmStatic
        val MAKE_POST_FRAGMENT_TAG = "makePostFragment"
        @JvmStatic
        val PHOTOS_FRAGMENT_TAG = "photosFragment"
        @JvmStatic
        val SHOP_FRAGMENT_TAG = "shopFragment"
        @JvmStatic
        val HELP_FRAGMENT_TAG = "helpFragment"
        @JvmStatic
        val HELP_NOTIFICATIONS_FRAGMENT_TAG = "helpNotificationsFragment"
        @JvmStatic
        val NOTIFICATIONS_FRAGMENT_TAG = "notificationsFragment"
        @JvmStatic
        val MUSIC_ALBUM_FRAGMENT_TAG = "musicAlbumFragment"
        @JvmStatic
        val ALBUMS_GRID_FRAGMENT_TAG = "albumsGridFragment"
        @JvmStatic
        val WEB_VIEW_FRAGMENT_TAG = "webViewFragment"
        @JvmStatic
        val GIGS_FRAGMENT_TAG = "gigsFragment"
        @JvmStatic
        val LIVE_ARCHIVES_FRAGMENT_TAG = "liveArchivesFragment"
        @JvmStatic
        val COMMENTS_FRAGMENT_TAG = "commentsFragment"
        @JvmStatic
        val SUBSCRIPTION_FRAGMENT_TAG = "subscriptionFragment"
        @JvmStatic
        val SETTINGS_FRAGMENT_TAG = "settingsFragment"
    }

}
