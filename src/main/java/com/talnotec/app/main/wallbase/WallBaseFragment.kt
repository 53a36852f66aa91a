/*
 * Base fragment for a paged wall of posts, shared by the home wall and the fan and premium walls,
 * with each subclass supplying the presenter and the list adapter. Fetches start from the shared
 * view model on first view, on resume after a new post, and on pull-to-refresh. Lists then arrive
 * through WallBaseProvider LiveData and are merged into the adapter according to the
 * newPostCreated and afterRefresh flags. onDataReceived and processResponse then switch the empty
 * state, loading footer and collapsing toolbar. Scrolling to the end asks the presenter for the
 * next page. Changes made in the comments screen come back through CommentsActivity LiveData and
 * in-app broadcasts, matched by the remembered selected post id.
 */
package com.talnotec.app.main.wallbase

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.getTAG
import com.talnotec.app.isDebug
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.authentication.ui.pager.ViewPagerActivity
import com.talnotec.app.common.BaseFragment
import com.talnotec.app.data.models.response.homefeed.DeletePostResponse
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.data.models.response.homefeed.PostItemsResponse
import com.talnotec.app.databinding.FragmentHomeFeedBinding
import com.talnotec.app.dialogs.ErrorDialog
import com.talnotec.app.dialogs.WarningDialog
import com.talnotec.app.dialogs.version.ToolTipsBottomSheet
import com.talnotec.app.fcm.FirebaseProvider
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.main.comments.CommentsActivity
import com.talnotec.app.main.fanwall.adapter.FanWallAdapter
import com.talnotec.app.main.homefeed.HomefeedView
import com.talnotec.app.main.homefeed.WallPresenter
import com.talnotec.app.main.homefeed.adapter.HomeWallAdapter
import com.talnotec.app.main.homefeed.makepost.NewPost
import com.talnotec.app.main.homefeed.makepost.PostBundleBuilder
import com.talnotec.app.main.livestream.AppsVersionStatus
import com.talnotec.app.main.livestream.FirebaseProviderImpl
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.navigation.NavigationDrawerFragment.Companion.isPremiumWall
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.userblocking.UserBlockingProvider
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.talnotec.app.utility.SnackbarHelper
import com.talnotec.app.utility.UserDetails
import com.talnotec.app.utility.Utils
import com.talnotec.app.utility.presentChrome
import com.talnotec.app.utility.sharing.ShareManager
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.GsonBuilder
import java.io.File
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Subclasses supply createWallPresenter and buildAdapter. Nearly every method casts adapter to
 * HomeWallAdapter or FanWallAdapter, chosen by isHomeAdapter, so the built adapter must be one of
 * those two types. Whether it counts as the home one depends only on its tag starting with "Home".
 */
abstract class WallBaseFragment : BaseFragment(), HomefeedView, AppsVersionStatus {

    /**
     * Starts from the persisted button text in onCreateView and is replaced by buttonShareUri
     * updates. The share button's click handler reads this and sendButtonUri at click time, so it
     * always uses the latest pair.
     */
    private var sendButtonText: String? = null
    private var sendButtonUri: String? = null
    lateinit var binding: FragmentHomeFeedBinding
    var linearLayoutManager: LinearLayoutManager? = null
    var adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null
    /**
     * Index of the last visible row, taken from the layout manager on each scroll. The scroll
     * listener compares it with the last index of the list to decide whether to load the next
     * page.
     */
    private var lastPosition = 0
    var width = 0
    /**
     * Gates paging so that only one next-page request runs at a time. The scroll listener and
     * cleanRefresh set it to false. onDataReceived, onError, onNoNetworkConnection and
     * onAuthenticationError set it back to true, which allows the next request.
     */
    var isLoading = true
    /**
     * Set by cleanRefresh. The next list delivered by the provider then replaces the whole adapter
     * list instead of being appended, and the observer clears the flag again.
     */
    var afterRefresh = false
    var wallPresenter: WallPresenter? = null
    private lateinit var broadcastReceiver: BroadcastReceiver
    var snackbarHelper: SnackbarHelper? = null

    /**
     * Copied from the edge field of the latest response. While true, the scroll listener requests
     * no further pages for that wall.
     */
    private var isEdgeHome: Boolean = false
    private var isEdgeFan: Boolean = false

    /**
     * Set in onResume when NewPost reports a fresh post. The next delivered list inserts that post
     * at the top instead of appending a page. The newPostCreated branches clear it, apart from the
     * one case where the data is empty.
     */
    private var newPostCreated = false

    /**
     * Defaults to true and is set for real in onCreateView, right after the adapter is built.
     * Every observer, broadcast branch and cast depends on it.
     */
    private var isHomeAdapter = true

    /**
     * Stays an empty string until it is set from outside. onPostDeleted matches it against list
     * ids and then resets it to empty.
     */
    var postId = ""

    private var pinPostId = ""

    /**
     * Id of the post last acted on in each wall. showActionsDialog sets it directly, and the
     * CommentsActivity selected-id observers keep it in sync. Counter updates, edit and delete
     * broadcasts, and pin changes all find their row by this id.
     */
    private var homeSelectedPostId = ""
    private var fanSelectedPostId = ""

    private val tooltipsBottomSheet by lazy { ToolTipsBottomSheet() }

    private var appsVersion = ""
    private val mFirebaseProvider: FirebaseProvider = FirebaseProviderImpl()
    /**
     * Time of the latest onResume, in milliseconds. The version runnable only does its work when
     * at least 1400 ms have passed since this value.
     */
    private var onResumeStartTime: Long = 0

    /**
     * Scoped to the activity, so every wall fragment in the same activity shares one instance. It
     * receives the presenter in onCreate and performs the latest-posts fetch.
     */
    private val viewModel by activityViewModels<WallBaseViewModel>()
    /**
     * Captured once at construction. Later it is compared with isPremiumWall() and with the
     * TYPE_OF_FAN_WALL broadcast extra, and picks the list that sets the fan edge flag, so a
     * fragment only applies updates meant for the wall kind it was created for.
     */
    private val isPremiumWallBoolean: Boolean = isPremiumWall()
    /**
     * Assigned from outside. While it is null, the block and unblock actions in the post menu do
     * nothing.
     */
    var userBlockingProvider: UserBlockingProvider? = null

    /**
     * Holds the list's scroll state as captured in onSaveInstanceState. It is kept in this field,
     * not in the saved bundle, so it lasts only as long as this fragment instance.
     */
    var state: Parcelable? = null

    /**
     * Runs before any view exists. The presenter built by the subclass is stored here and also
     * handed to the view model. If the subclass returns null, neither receives one and
     * requestPosts does nothing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        width = Utils.getScreenWidth(activity)

        wallPresenter = createWallPresenter()?.also {
            viewModel.createWallPresenter(wallPresenter = it)
        }
    }

    /**
     * The order of calls matters here. createAdapter runs before isHomeAdapter is worked out from
     * the adapter's tag, and observeValues and setUpBroadcastReceiver run after it, because every
     * observer and broadcast branch tests that flag.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentHomeFeedBinding.inflate(inflater, container, false)

        snackbarHelper = SnackbarHelper(activity)

        // The label and sendButtonText read the same preference with the same default, so the
        // visible text and the text used on click start out equal.
        binding.shareTheAppArtistButton.text = PersistedPreferences.getInstance().getStringValue(requireActivity(), "home_wall_button_text",
            requireActivity().resources.getString(R.string.share_the_app))

        sendButtonText = PersistedPreferences.getInstance().getStringValue(requireActivity(), "home_wall_button_text",
            requireActivity().resources.getString(R.string.share_the_app))

        // The fallback contains spaces. A click with a non-empty text and this fallback URI
        // therefore takes the routing branch, fails the no-space check and does nothing.
        sendButtonUri = PersistedPreferences.getInstance().getStringValue(requireActivity(), "home_wall_button_uri", "do nothing uri")

        createAdapter()
        setUpHeader()
        setSwipeRefreshLayoutAction()
        setRecyclerViewScrollListener()

        // Opens the post composer with a bundle built by PostBundleBuilder, using media type 0 and
        // ratio 0.0f. On the home wall this button is shown only to artists and managers.
        binding.makeAPostButton.setOnClickListener {
            val bundle = PostBundleBuilder()
                .mediaType(0)
                .ratio(0.0f)
                .build()

            activity?.let { NavigationRouter.goToMakeAPostActivity(bundle, it) }
        }

        // For example, a tag of "HomeWallAdapter" gives true and "FanWallAdapter" gives false. A
        // null adapter also gives false.
        isHomeAdapter = adapter?.getTAG()?.take(4) == "Home"

        observeValues()

        setUpBroadcastReceiver()

        return binding.root
    }

    private fun observeValues() {
        // Only the home wall uses the share button. A null value is ignored. A response with an
        // empty text resets the label to the default string, but still stores its URI, which may
        // be null.
        BaseActivity.buttonShareUri.observe(viewLifecycleOwner) {
            if (isHomeAdapter) {
                if (it != null) {
                    sendButtonText = it.data?.buttonText
                    sendButtonUri = it.data?.buttonUri
                    if (!sendButtonText.isNullOrEmpty()) {
                        binding.shareTheAppArtistButton.text = sendButtonText
                    } else {
                        binding.shareTheAppArtistButton.text = requireActivity().resources.getString(R.string.share_the_app)
                    }
                }
            }
        }

        // These observers live as long as the view, so each new view of this fragment registers
        // its own set. The home edge flag is stored before the wall check; the fan edge flag only
        // from the list of this fragment's own wall kind.
        WallBaseProvider.postsListHomeWall.observe(viewLifecycleOwner) {
            if (it != null) {
                isEdgeHome = it.edge
            }
            if (isHomeAdapter) {
                if (it != null) {
                    // Branches are checked in order: a pending new post wins over a refresh, and a
                    // refresh wins over a normal append of the next page.
                    when {
                        newPostCreated -> {
                            // The list is copied with toMutableList so that
                            // newPostWithSortedPinPosts can insert into it and submit it as a new
                            // list.
                            val currentList = (adapter as HomeWallAdapter).currentList.toMutableList()

                            // The pinned count is used as the index into it.data where the new
                            // post is picked. With 2 pinned posts in the list, it.data[2] is the
                            // post inserted.
                            var numberOfPinnedPosts = 0
                            //check how many elements are pinned
                            for (i in currentList.indices) {
                                if (currentList[i].pinned) {
                                    numberOfPinnedPosts++
                                }
                            }
                            //LG devices on API 23 only take the new post when the response has data
                            val brand = Build.BRAND.lowercase(Locale.ROOT)
                            if (brand == "lge" && Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                                if (it.data.isNotEmpty()) {
                                    newPostWithSortedPinPosts(currentList, it, numberOfPinnedPosts)
                                } else {
                                    // On these devices an empty response leaves newPostCreated
                                    // set, so the next delivered list tries the insertion again.
                                    // The refresh listener is simply installed again.
                                    setSwipeRefreshLayoutAction()
                                }
                            } else {
                                newPostWithSortedPinPosts(currentList, it, numberOfPinnedPosts)
                            }
                        }
                        // Submitting null first empties the adapter, so the refreshed page
                        // replaces the old rows completely instead of being diffed into them.
                        afterRefresh -> {
                            (adapter as HomeWallAdapter).submitList(null)
                            (adapter as HomeWallAdapter).submitList(it.data)
                            lifecycleScope.launch {
                                onDataReceived(it)
                            }
                            afterRefresh = false
                        }
                        else -> {
                            // Appends the delivered page to a copy of the current rows.
                            // onDataReceived is attached with invokeOnCompletion, so it runs only
                            // after the launched block has submitted the merged list.
                            lifecycleScope.launch {
                                val currentList = (adapter as HomeWallAdapter).currentList.toMutableList()
                                currentList.addAll(it.data)
                                (adapter as HomeWallAdapter).submitList(currentList)
                            }.invokeOnCompletion { _ ->
                                onDataReceived(it)
                            }
                        }
                    }
                }
            }
        }

        // Handles the non-premium fan list. The home adapter ignores it.
        WallBaseProvider.postsListFanWall.observe(viewLifecycleOwner) {
            if (it != null && !isPremiumWallBoolean) {
                isEdgeFan = it.edge
            }
            if (isHomeAdapter) {
                // NOP
            } else {
                if (it != null) {
                    when {
                        newPostCreated -> {
                            val currentList = (adapter as FanWallAdapter).currentList.toMutableList()
                            // A newly created fan post is taken as the first item of the response
                            // and placed at the top. Unlike the home wall, no pinned posts are
                            // taken into account.
                            currentList.add(0, it.data[0])
                            (adapter as FanWallAdapter).submitList(currentList)
                            newPostCreated = false
                            lifecycleScope.launch {
                                binding.commentsRecyclerView.scrollToPosition(0)
                                onDataReceived(it)
                            }
                        }
                        afterRefresh -> {
                            (adapter as FanWallAdapter).submitList(null)
                            (adapter as FanWallAdapter).submitList(it.data)
                            lifecycleScope.launch {
                                onDataReceived(it)
                            }
                            afterRefresh = false
                        }
                        else -> {
                            // Pages are appended only while the wall reported now is not premium.
                            // This keeps fan pages out of a premium wall's adapter, because both
                            // kinds of wall use FanWallAdapter.
                            if (!isPremiumWall()) {
                                lifecycleScope.launch {
                                    val currentList = (adapter as FanWallAdapter).currentList.toMutableList()
                                    currentList.addAll(it.data)
                                    (adapter as FanWallAdapter).submitList(currentList)
                                }.invokeOnCompletion { _ ->
                                    onDataReceived(it)
                                }
                            }
                        }
                    }
                }
            }
        }

        // Mirrors the fan list observer for the premium list. The edge flag and appends are gated
        // on the premium wall instead.
        WallBaseProvider.postsListPremiumWall.observe(viewLifecycleOwner) {
            if (it != null && isPremiumWallBoolean) {
                isEdgeFan = it.edge
            }
            if (isHomeAdapter) {
                //NOP
            } else {
                if (it != null) {
                    when {
                        newPostCreated -> {
                            val currentList = (adapter as FanWallAdapter).currentList.toMutableList()
                            currentList.add(0, it.data[0])
                            (adapter as FanWallAdapter).submitList(currentList)
                            newPostCreated = false
                            lifecycleScope.launch {
                                binding.commentsRecyclerView.scrollToPosition(0)
                                onDataReceived(it)
                            }
                        }
                        afterRefresh -> {
                            (adapter as FanWallAdapter).submitList(null)
                            (adapter as FanWallAdapter).submitList(it.data)
                            lifecycleScope.launch {
                                onDataReceived(it)
                            }
                            afterRefresh = false
                        }
                        else -> {
                            if (isPremiumWall()) {
                                lifecycleScope.launch {
                                    val currentList = (adapter as FanWallAdapter).currentList.toMutableList()
                                    currentList.addAll(it.data)
                                    (adapter as FanWallAdapter).submitList(currentList)
                                }.invokeOnCompletion { _ ->
                                    onDataReceived(it)
                                }
                            }
                        }
                    }
                }
            }
        }

        //counting comments number
        CommentsActivity.homeCommentsNumber.observe(viewLifecycleOwner) {
            if (isHomeAdapter) {
                // Matches by the fragment's cached homeSelectedPostId. A null count is skipped.
                for (i in 0 until (adapter as HomeWallAdapter).currentList.size) {
                    if ((adapter as HomeWallAdapter).currentList[i].id == homeSelectedPostId) {
                        if (it != null) {
                            (adapter as HomeWallAdapter).currentList[i].comments = it
                            (adapter as HomeWallAdapter).submitList((adapter as HomeWallAdapter).currentList)
                            (adapter as HomeWallAdapter).notifyDataSetChanged()
                        }
                    }
                }
            }
        }

        //heart liked comments
        CommentsActivity.homeCommentsLikedHeart.observe(viewLifecycleOwner) {
            // Same in-place update for the liked flag of the post opened in comments, matched by
            // the cached homeSelectedPostId.
            if (isHomeAdapter) {
                for (i in 0 until (adapter as HomeWallAdapter).currentList.size) {
                    if ((adapter as HomeWallAdapter).currentList[i].id == homeSelectedPostId) {
                        if (it != null) {
                            (adapter as HomeWallAdapter).currentList[i].liked = it
                            (adapter as HomeWallAdapter).submitList((adapter as HomeWallAdapter).currentList)
                            (adapter as HomeWallAdapter).notifyDataSetChanged()
                        }
                    }
                }
            }
        }

        //getting last commented comment time stamp
        CommentsActivity.homeLastCommentTimestamp.observe(viewLifecycleOwner) {
            if (isHomeAdapter) {
                for (i in 0 until (adapter as HomeWallAdapter).currentList.size) {
                    // Unlike the comment and like counters, this matches against the live
                    // CommentsActivity.homeSelectedPostId value. The fragment's own cached
                    // homeSelectedPostId is not used here.
                    if ((adapter as HomeWallAdapter).currentList[i].id == CommentsActivity.homeSelectedPostId.value) {
                        if (it != null) {
                            (adapter as HomeWallAdapter).currentList[i].lastCommentTs = it
                            (adapter as HomeWallAdapter).submitList((adapter as HomeWallAdapter).currentList)
                            (adapter as HomeWallAdapter).notifyDataSetChanged()
                        }
                    }
                }
            }
        }

        //getting number of views
        CommentsActivity.homeNumberOfViews.observe(viewLifecycleOwner) {
            // Like the timestamp observer, this matches the live
            // CommentsActivity.homeSelectedPostId value, not the cached field.
            if (isHomeAdapter) {
                for (i in 0 until (adapter as HomeWallAdapter).currentList.size) {
                    if ((adapter as HomeWallAdapter).currentList[i].id == CommentsActivity.homeSelectedPostId.value) {
                        if (it != null) {
                            (adapter as HomeWallAdapter).currentList[i].views = it
                            (adapter as HomeWallAdapter).submitList((adapter as HomeWallAdapter).currentList)
                            (adapter as HomeWallAdapter).notifyDataSetChanged()
                        }
                    }
                }
            }
        }

        //counting likes number
        CommentsActivity.homeCommentsLikesNumber.observe(viewLifecycleOwner) {
            // Same in-place update for the likes counter, matched by the cached
            // homeSelectedPostId.
            if (isHomeAdapter) {
                for (i in 0 until (adapter as HomeWallAdapter).currentList.size) {
                    if ((adapter as HomeWallAdapter).currentList[i].id == homeSelectedPostId) {
                        if (it != null) {
                            (adapter as HomeWallAdapter).currentList[i].likes = it
                            (adapter as HomeWallAdapter).submitList((adapter as HomeWallAdapter).currentList)
                            (adapter as HomeWallAdapter).notifyDataSetChanged()
                        }
                    }
                }
            }
        }

        //counting comments number
        CommentsActivity.fanCommentsNumber.observe(viewLifecycleOwner) {
            if (isHomeAdapter) {
                // NOP
            } else {
                // Fan and premium walls share the same CommentsActivity LiveData. The update is
                // applied only when the wall kind reported now matches the kind this fragment was
                // created for.
                if (isPremiumWallBoolean == isPremiumWall()) {
                    for (i in 0 until (adapter as FanWallAdapter).currentList.size) {
                        if ((adapter as FanWallAdapter).currentList[i].id == fanSelectedPostId) {
                            if (it != null) {
                                (adapter as FanWallAdapter).currentList[i].comments = it
                                (adapter as FanWallAdapter).submitList((adapter as FanWallAdapter).currentList)
                                (adapter as FanWallAdapter).notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        }

        //heart liked comments
        CommentsActivity.fanCommentsLikedHeart.observe(viewLifecycleOwner) {
            if (isHomeAdapter) {
                // NOP
            } else {
                // Same guard and in-place update as the fan comment counter, applied to the liked
                // flag.
                if (isPremiumWallBoolean == isPremiumWall()) {
                    for (i in 0 until (adapter as FanWallAdapter).currentList.size) {
                        if ((adapter as FanWallAdapter).currentList[i].id == fanSelectedPostId) {
                            if (it != null) {
                                (adapter as FanWallAdapter).currentList[i].liked = it
                                (adapter as FanWallAdapter).submitList((adapter as FanWallAdapter).currentList)
                                (adapter as FanWallAdapter).notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        }

        //getting last commented comment time stamp
        CommentsActivity.fanLastCommentTimestamp.observe(viewLifecycleOwner) {
            if (isHomeAdapter) {
                // NOP
            } else {
                // For the fan wall, the timestamp and the views counter match against the live
                // CommentsActivity.fanSelectedPostId. Comments, likes and the heart match against
                // the cached fanSelectedPostId.
                if (isPremiumWallBoolean == isPremiumWall()) {
                    for (i in 0 until (adapter as FanWallAdapter).currentList.size) {
                        if ((adapter as FanWallAdapter).currentList[i].id == CommentsActivity.fanSelectedPostId.value) {
                            if (it != null) {
                                (adapter as FanWallAdapter).currentList[i].lastCommentTs = it
                                (adapter as FanWallAdapter).submitList((adapter as FanWallAdapter).currentList)
                                (adapter as FanWallAdapter).notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        }

        //getting number of views
        CommentsActivity.fanNumberOfViews.observe(viewLifecycleOwner) {
            if (isHomeAdapter) {
                // NOP
            } else {
                if (isPremiumWallBoolean == isPremiumWall()) {
                    for (i in 0 until (adapter as FanWallAdapter).currentList.size) {
                        if ((adapter as FanWallAdapter).currentList[i].id == CommentsActivity.fanSelectedPostId.value) {
                            if (it != null) {
                                (adapter as FanWallAdapter).currentList[i].views = it
                                (adapter as FanWallAdapter).submitList((adapter as FanWallAdapter).currentList)
                                (adapter as FanWallAdapter).notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        }

        //counting likes number
        CommentsActivity.fanCommentsLikesNumber.observe(viewLifecycleOwner) {
            if (isHomeAdapter) {
                // NOP
            } else {
                // Same guard and in-place update as the fan comment counter, applied to the likes
                // counter.
                if (isPremiumWallBoolean == isPremiumWall()) {
                    for (i in 0 until (adapter as FanWallAdapter).currentList.size) {
                        if ((adapter as FanWallAdapter).currentList[i].id == fanSelectedPostId) {
                            if (it != null) {
                                (adapter as FanWallAdapter).currentList[i].likes = it
                                (adapter as FanWallAdapter).submitList((adapter as FanWallAdapter).currentList)
                                (adapter as FanWallAdapter).notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        }

        // Remembers the id of the post last opened in comments. The edit, delete and pin broadcasts
        // later act on the post with this id, not on a post passed to them.
        CommentsActivity.homeSelectedPostId.observe(viewLifecycleOwner) {
            if (isHomeAdapter) {
                homeSelectedPostId = it
            }
        }

        // Only a fan or premium fragment keeps the fan selection. The home fragment ignores it.
        CommentsActivity.fanSelectedPostId.observe(viewLifecycleOwner) {
            if (isHomeAdapter) {
                //NOP
            } else {
                fanSelectedPostId = it
            }
        }
    }

    /**
     * Expects response.data to hold more than numberOfPinnedPosts items. It inserts the new post,
     * re-sorts with pinned posts on top, clears newPostCreated, and then scrolls to the top and
     * runs onDataReceived.
     */
    private fun newPostWithSortedPinPosts(
        currentList: MutableList<Post>,
        response: PostItemsResponse,
        numberOfPinnedPosts: Int,
    ) {
        //add the post in the beginning, then move the pinned posts back on top
        currentList.add(0, response.data[numberOfPinnedPosts])
        // Two stable sorts: first by id descending, then by pinned descending. The result is every
        // pinned post on top, and each group in descending id order. Ids compare as numbers, so
        // with "5", "3" (pinned) and "9" the order becomes "3", "9", "5".
        val sortedList = currentList.sortedWith(compareByDescending<Post> { it.id.toLongOrNull() ?: 0L }).sortedWith(compareByDescending { it.pinned })
        (adapter as HomeWallAdapter).submitList(sortedList)
        (adapter as HomeWallAdapter).notifyDataSetChanged()
        // Cleared before the coroutine starts, so a second delivery of the list arriving meanwhile
        // is appended instead of inserted again.
        newPostCreated = false
        lifecycleScope.launch {
            // The short delay lets the submitted list be laid out before scrolling to the first
            // row.
            delay(40)
            binding.commentsRecyclerView.scrollToPosition(0)
            onDataReceived(response)
        }
    }

    /**
     * The home header is set up only when the host activity's simple class name is exactly
     * "HomeWallActivity". Any other host only has its home progress bar hidden.
     */
    private fun setUpHeader() {
        if (activity?.javaClass?.simpleName == "HomeWallActivity") {
            binding.apply {
                progressBarFan.visibility = View.GONE
                headerNoContent.visibility = View.VISIBLE
            }
            if (UserDetails.getInstance().isArtistOrManager()) {
                binding.apply {
                    makeAPostButton.visibility = View.VISIBLE
                }
            } else {
                binding.apply {
                    makeAPostButton.visibility = View.GONE
                }
            }
            // The action on click depends on the text and URI. An empty text shares the app. A URI
            // starting with "http" opens presentChrome. A null URI shares the app. Any other URI
            // is routed in the app only if it contains no space after trimming. For example,
            // "profile/5" is routed, while "a b" does nothing.
            binding.shareTheAppArtistButton.setOnClickListener {

                val buttonText = sendButtonText
                val buttonUri = sendButtonUri

                if (buttonText.isNullOrEmpty()) {
                    //just share default text
                    ShareManager.shareApp(requireContext())
                } else {
                    if (buttonUri != null && buttonUri.startsWith("http")) {
                        if (sendButtonText != null && sendButtonUri != null) {
                            presentChrome(requireActivity(), buttonText, buttonUri)
                        }
                    } else {
                        if (buttonUri != null) {
                            if (!buttonUri.trim().contains(" ")) {
                                NavigationRouter.routeTo(buttonUri, false, requireActivity())
                            } else {
                                //do nothing
                            }
                        } else {
                            ShareManager.shareApp(requireContext())
                        }
                    }
                }
            }

            // Pull-to-refresh is allowed only while the app bar is fully expanded, with an offset
            // of 0. A downward drag while the bar is collapsed then scrolls the bar instead of
            // refreshing.
            binding.appBarLayout.addOnOffsetChangedListener { _, verticalOffset ->
                binding.homeFeedSwipeToRefresh.isEnabled = verticalOffset == 0
            }

        } else {
            binding.progressBar.visibility = View.GONE
        }
    }

    /**
     * Builds a new sheet each time with the given strings and shows it in the activity's fragment
     * manager with no tag. The lazy tooltipsBottomSheet field is not used here.
     */
    fun openTooltipsBottomSheet(responseContent: Array<String>) {
        ToolTipsBottomSheet.newInstance(responseContent).show(requireActivity().supportFragmentManager, null)
    }

    /**
     * The toolbar starts locked. processResponse unlocks it once the home list has rows. The first
     * fetch of latest posts is requested only after the view exists, so its results reach
     * observers that are already registered.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isDebug()) {
            // In debug builds the debug view shows only when the current user has no id or no role
            // id.
            binding.debugView.visibility = if (UserDetails.getInstance().id != null && UserDetails.getInstance().roleId != null) {
                View.GONE
            } else {
                View.VISIBLE
            }
            PersistedPreferences.logInvalidUser()
        }
        setExpandEnabled(false)
        requestLatestPosts()
    }

    override fun onResume() {
        super.onResume()

        // The NewPost flag stays set until processResponse clears it while the fragment is
        // resumed. Until then the scroll listener ignores all scrolling.
        if (NewPost.getInstance().isNewPost()) {
            requestLatestPosts()
            newPostCreated = true
        }

        onResumeStartTime = System.currentTimeMillis()
        // Schedules the version check 1400 ms after resume. onPause removes it, so leaving sooner
        // cancels the check.
        handler.postDelayed(runnable, 1400L)
    }

    override fun onPause() {
        super.onPause()

        handler.removeCallbacks(runnable)
    }

    /**
     * Each new view registers a fresh receiver, so this unregister keeps the registrations paired.
     * The presenter is unsubscribed here, not in onDestroy, even though it was created in
     * onCreate.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        adapter = null
        wallPresenter?.unSubscribe()
        requireActivity().unregisterReceiver(broadcastReceiver)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        state = binding.commentsRecyclerView.layoutManager?.onSaveInstanceState()
    }

    /**
     * Does nothing for subscribed users. Otherwise the has3 flag decides between a web page, built
     * from the user slug plus a path carrying the user hash, and the in-app subscription screen.
     */
    fun goToSubscription() {
        if (!UserDetails.getInstance().isSubscribed()) {
            val has3 = Utils.getSlugWebHas3(requireContext())
            if (has3) {
                val uri = Uri.parse(
                    Utils.getUserSlug(requireContext()) +
                            "/web/nft-verify?userHash=${Utils.getUserHash(activity)}"
                )
                Utils.openURL(activity, uri)
            } else {
                activity?.let { NavigationRouter.goToSubscriptionActivity(it) }
            }
        }
    }

    /**
     * Does nothing when there is no adapter or it has no rows. Otherwise it jumps to the first row
     * and expands the app bar, so the header becomes visible again.
     */
    fun scrollToTop() {
        if ((adapter?.itemCount ?: 0) > 0) {
            binding.commentsRecyclerView.scrollToPosition(0)
            binding.appBarLayout.setExpanded(true)
        }
    }

    /**
     * The home list has no item animator, so its in-place notifyDataSetChanged redraws do not
     * animate. The check uses isHomeAdapter as it stands at this moment, because the flag is only
     * worked out after this call.
     */
    private fun createAdapter() {
        adapter = buildAdapter()
        binding.commentsRecyclerView.adapter = adapter
        if (isHomeAdapter) {
            binding.commentsRecyclerView.itemAnimator = null
        }
    }

    abstract fun createWallPresenter(): WallPresenter?

    abstract fun buildAdapter(): ListAdapter<Post, RecyclerView.ViewHolder>

    /**
     * Unlike requestPosts, which pages through the presenter with a direction and last id, this
     * asks the shared view model for the latest posts.
     */
    private fun requestLatestPosts() {
        viewModel.fetchPosts()
    }

    /**
     * Setting the listener again replaces the earlier one, so calling this more than once is
     * harmless.
     */
    private fun setSwipeRefreshLayoutAction() {
        binding.homeFeedSwipeToRefresh.setOnRefreshListener { cleanRefresh() }
    }

    /**
     * The spinner replaces the empty state only when the list has no rows. isLoading is cleared so
     * no page request can start during the refresh. afterRefresh makes the next delivered list
     * replace all rows.
     */
    private fun cleanRefresh() {
        if (isHomeAdapter) {
            if ((adapter as HomeWallAdapter).currentList.size == 0) {
                binding.progressBar.visibility = View.VISIBLE
                binding.noContentHeader.noContentContainer.visibility = View.GONE
            }
        } else {
            if ((adapter as FanWallAdapter).currentList.size == 0) {
                binding.progressBarFan.visibility = View.VISIBLE
                binding.noContent.noContentContainer.visibility = View.GONE
            }
        }
        isLoading = false
        afterRefresh = true
        requestLatestPosts()
    }

    /**
     * A next page is requested only when all of these hold: no new post is pending, isLoading is
     * true, the last visible row is the last row, the list is not empty, the edge has not been
     * reached, dy is at least 0, and the device is online. For example, with 20 rows and row 19
     * visible, it requests "next" after the id of row 19.
     */
    private fun setRecyclerViewScrollListener() {
        binding.commentsRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (NewPost.getInstance().isNewPost()) {
                    return
                }

                if (recyclerView.layoutManager is LinearLayoutManager) {
                    lastPosition = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                }

                if (isHomeAdapter && isLoading) {
                    if (lastPosition == (adapter as HomeWallAdapter).currentList.size - 1) {
                        if ((adapter as HomeWallAdapter).currentList.size > 0 && !isEdgeHome) {
                            if (dy >= 0) {
                                if (Utils.isConnectedToInternet()) {
                                    isLoading = false
                                    lifecycleScope.launch {
                                        showFooter()
                                    }.invokeOnCompletion {
                                        // The request runs in invokeOnCompletion, so the loading
                                        // footer is shown before the next page is asked for.
                                        requestPosts("next", (adapter as HomeWallAdapter).currentList.last().id)
                                    }
                                } else {
                                    // When offline, a snackbar appears only for a real downward
                                    // scroll, with dy above 0. Layout passes with dy 0 stay
                                    // silent.
                                    if (Utils.isConnectedToInternet() == false && dy > 0) {
                                        snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
                                    }
                                }
                            }
                        }
                    }
                } else if (!isHomeAdapter && isLoading) {
                    if (lastPosition == (adapter as FanWallAdapter).currentList.size - 1) {
                        if ((adapter as FanWallAdapter).currentList.size > 0 && !isEdgeFan) {
                            if (dy >= 0) {
                                if (Utils.isConnectedToInternet()) {
                                    isLoading = false
                                    lifecycleScope.launch {
                                        showFooter()
                                    }.invokeOnCompletion {
                                        requestPosts("next", (adapter as FanWallAdapter).currentList.last().id)
                                    }
                                } else {
                                    if (Utils.isConnectedToInternet() == false && dy > 0) {
                                        snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * The presenter takes its arguments in the order last id, then direction, which is the reverse
     * of this method's parameters.
     */
    fun requestPosts(dir: String, lastId: String) {
        wallPresenter?.getPosts(lastId, dir)
    }

    fun showFooter() {
        if (isHomeAdapter) {
            (adapter as HomeWallAdapter).showLoading(true)
        } else {
            (adapter as FanWallAdapter).showLoading(true)
        }
    }

    private fun hideFooter() {
        if (isHomeAdapter) {
            (adapter as HomeWallAdapter).showLoading(false)
        } else {
            (adapter as FanWallAdapter).showLoading(false)
        }
    }

    /**
     * Picks the screen state from the current row count. With 0 rows it locks the toolbar, and
     * after 70 ms shows the empty header (only when online), hides the list and hides the footer.
     * With 1 to 9 rows it hides the footer at once. With 10 or more it hides the footer after 200
     * ms. The toolbar is unlocked only on the home wall.
     */
    fun processResponse() {
        if (isHomeAdapter) {
            val size = (adapter as HomeWallAdapter).currentList.size
            when {
                size == 0 -> {
                    setExpandEnabled(false)
                    lifecycleScope.launch {
                        delay(70)
                        if (Utils.isConnectedToInternet()) {
                            binding.noContentHeader.noContentContainer.visibility = View.VISIBLE
                        }
                        binding.commentsRecyclerView.visibility = View.GONE
                        hideFooter()
                    }
                }
                size <= 9 -> {
                    binding.noContentHeader.noContentContainer.visibility = View.GONE
                    binding.commentsRecyclerView.visibility = View.VISIBLE
                    hideFooter()
                    setExpandEnabled(true)
                }
                else -> {
                    binding.noContentHeader.noContentContainer.visibility = View.GONE
                    binding.commentsRecyclerView.visibility = View.VISIBLE
                    lifecycleScope.launch {
                        delay(200)
                        hideFooter()
                        setExpandEnabled(true)
                    }
                }
            }
        } else {
            val size = (adapter as FanWallAdapter).currentList.size
            when {
                size == 0 -> {
                    if (Utils.isConnectedToInternet()) {
                        binding.noContent.noContentContainer.visibility = View.VISIBLE
                    }
                    binding.commentsRecyclerView.visibility = View.GONE
                    hideFooter()
                }
                size <= 9 -> {
                    binding.noContent.noContentContainer.visibility = View.GONE
                    binding.commentsRecyclerView.visibility = View.VISIBLE
                    hideFooter()
                }
                else -> {
                    binding.noContent.noContentContainer.visibility = View.GONE
                    binding.commentsRecyclerView.visibility = View.VISIBLE
                    lifecycleScope.launch {
                        delay(200)
                        hideFooter()
                    }
                }
            }
        }
        // The NewPost flag is cleared only while the fragment is resumed. A response handled in
        // the background leaves it set, so onResume fetches and inserts again.
        if (isResumed()) {
            NewPost.getInstance().setNewPost(false)
        }
    }

    /**
     * Enabled means the toolbar scrolls and collapses with the list. Disabled (flags 0) keeps it
     * fixed. The changed params must be assigned back for the new flags to take effect.
     */
    private fun setExpandEnabled(enabled: Boolean) {
        val toolbarLayoutParams = binding.collapsingToolbar.layoutParams as AppBarLayout.LayoutParams

        if (enabled) {
            toolbarLayoutParams.scrollFlags = (AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED)
        } else {
            toolbarLayoutParams.scrollFlags = 0
        }
        binding.collapsingToolbar.layoutParams = toolbarLayoutParams

        lifecycleScope.launch {
            // The elevation is reset after a short delay, after the layout change has been
            // applied, so the app bar stays flat.
            delay(10)
            binding.appBarLayout.elevation = 0f
        }
    }

    fun showActionsDialog(post: Post, isArtistWall: Boolean) {
        // The selection is stored before the menu opens. The edit and delete broadcasts that come
        // back later find their row by this id, not by the post passed here.
        if (isHomeAdapter) homeSelectedPostId = post.id else fanSelectedPostId = post.id
        val popup = PostActionsDialog(
            activity,
            post, object : PostActionsDialog.Callback {

                override fun onBlockUserClick(post: Post) {
                    if (Utils.isConnectedToInternet()) {
                        // Blocking and unblocking act on the post owner's id through
                        // userBlockingProvider. The list refresh that follows comes from the block
                        // and unblock broadcasts.
                        userBlockingProvider?.blockUser(post.owner.id)
                    } else {
                        snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
                    }
                }

                override fun onUnblockUserClick(post: Post) {
                    if (Utils.isConnectedToInternet()) {
                        userBlockingProvider?.unblockUser(post.owner.id)
                    } else {
                        snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
                    }
                }

                override fun onPinUnpinPost(post: Post?) {
                    if (Utils.isConnectedToInternet()) {
                        // Unpinning updates the list at once, before the server answers. Pinning
                        // waits for onPinPostSuccess. onUnPinPostError sets pinned back to true.
                        // Both answers act on pinPostId, the post chosen here.
                        pinPostId = post!!.id
                        if (post.pinned) {
                            wallPresenter?.onUnPinPost(post.id)
                            pinUnPinActionOrError(false, pinPostId)
                        } else {
                            wallPresenter?.onPinPost(post.id)
                        }
                    } else {
                        snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
                    }
                }

                // Reporting and deleting first ask for confirmation. The warning dialog's callback
                // receives this fragment, so it can call back into it.
                override fun onInappropriateClick(postId: String) {
                    val warningDialog = WarningDialog(activity, ReportPostActionCallback(this@WallBaseFragment, postId))
                    warningDialog.show()
                }

                override fun onDeleteClick(post: Post) {
                    val warningDialog = WarningDialog(activity, DeletePostActionCallback(this@WallBaseFragment, post))
                    warningDialog.show()
                }

                // For fan and premium walls the edit bundle is flagged as a fan post, and the Post
                // object itself is marked fanPost before the composer opens.
                override fun onEditClick(post: Post) {
                    val bundle = Utils.configurePostBundle(post)
                    if (!isHomeAdapter) {
                        bundle.putBoolean("is_fan_extra", true)
                        post.fanPost = true
                    }
                    activity?.let { NavigationRouter.goToMakeAPostActivity(bundle, post, it) }
                }

                override fun onShareClick(post: Post) {
                    activity?.let { ShareManager.sharePost(it, post.id) }
                }
            }, isArtistWall
        )
        popup.show()
    }

    /**
     * For REQUEST_CODE it deletes tmp/Image.jpg under external storage if the file exists. Other
     * request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) {
            val sdCardDirectory = Environment.getExternalStorageDirectory().toString()
            val image = File(sdCardDirectory + "/tmp/Image.jpg")
            if (image.exists() && image.delete()) {
                File(sdCardDirectory + "/tmp").exists()
            }
        }
    }

    /**
     * Resets isLoading so scrolling can retry the page, and stops the refresh spinner. Any
     * exception thrown while building or showing the error dialog is only logged.
     */
    override fun onError(error: String) {
        isLoading = true
        binding.homeFeedSwipeToRefresh.isRefreshing = false
        TalnoTecLogger.d(this.getTAG(), error)
        try {
            val errorMessage =
                Utils.getErrorMessageOrDefault(
                    error,
                    R.string.something_went_wrong,
                    activity
                )
            ErrorDialog.newInstance(activity).displayError(errorMessage)
        } catch (e: Exception) {
            if (e.message != null) {
                Log.e("Error dialog", e.message!!)
            }
        }
    }

    /**
     * Both spinners are hidden. The toolbar is locked again only when the home list is empty.
     */
    override fun onNoNetworkConnection() {
        isLoading = true
        binding.homeFeedSwipeToRefresh.isRefreshing = false
        snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
        binding.progressBar.visibility = View.GONE
        binding.progressBarFan.visibility = View.GONE
        if (isHomeAdapter) {
            if ((adapter as HomeWallAdapter).currentList.size == 0) {
                setExpandEnabled(false)
            }
        }
    }

    /**
     * Refreshes only an empty list. A wall that already has rows keeps them until the user
     * refreshes.
     */
    override fun onNetworkAlive() {
        if (isHomeAdapter) {
            if ((adapter as HomeWallAdapter).currentList.size == 0) {
                cleanRefresh()
            }
        } else {
            if ((adapter as FanWallAdapter).currentList.size == 0) {
                cleanRefresh()
            }
        }
    }

    /**
     * Runs after every merge into the adapter. It clears all loading indicators and re-enables
     * paging before processResponse picks the screen state.
     */
    override fun onDataReceived(postItemsResponse: PostItemsResponse) {
        isLoading = true
        binding.homeFeedSwipeToRefresh.isRefreshing = false
        binding.progressBar.visibility = View.GONE
        binding.progressBarFan.visibility = View.GONE
        processResponse()
    }

    override fun showLoading() {}

    override fun hideLoading() {}

    /**
     * Home actions match rows by homeSelectedPostId. Fan actions also require the TYPE_OF_FAN_WALL
     * extra to equal this fragment's wall kind. A missing extra counts as false, which means the
     * non-premium fan wall.
     */
    private fun setUpBroadcastReceiver() {
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "home_post_edited_successfully" -> {
                        // The edited post arrives as JSON in the POST_EDITED extra. It replaces
                        // the old row at the same index, so its position in the list stays the
                        // same.
                        val post = GsonBuilder().create().fromJson(
                            intent?.getStringExtra(POST_EDITED),
                            Post::class.java
                        )
                        if (isHomeAdapter) {
                            val currentList =
                                (adapter as HomeWallAdapter).currentList.toMutableList()
                            try {
                                for (i in 0 until currentList.size) {
                                    if (currentList[i].id == homeSelectedPostId) {
                                        currentList.removeAt(i)
                                        currentList.add(i, post)
                                        (adapter as HomeWallAdapter).submitList(currentList)
                                        processResponse()
                                    }
                                }
                            } catch (e: Exception) {
                                TalnoTecLogger.e(this.getTAG(), e.toString())
                            }
                        }
                    }
                    "fan_post_edited_successfully" -> {
                        if (intent != null) {
                            if (isPremiumWallBoolean == intent.getBooleanExtra(TYPE_OF_FAN_WALL, false)) {
                                val post = GsonBuilder().create().fromJson(
                                    intent.getStringExtra(POST_EDITED),
                                    Post::class.java
                                )
                                if (isHomeAdapter) {
                                    // NOP
                                } else {
                                    val currentList =
                                        (adapter as FanWallAdapter).currentList.toMutableList()
                                    try {
                                        for (i in 0 until currentList.size) {
                                            if (currentList[i].id == fanSelectedPostId) {
                                                currentList.removeAt(i)
                                                currentList.add(i, post)
                                                (adapter as FanWallAdapter).submitList(currentList)
                                                processResponse()
                                            }
                                        }
                                    } catch (e: Exception) {
                                        TalnoTecLogger.e(this.getTAG(), e.toString())
                                    }
                                }
                            }
                        }
                    }
                    "home_post_deleted_successfully" -> {
                        if (isHomeAdapter) {
                            val currentList =
                                (adapter as HomeWallAdapter).currentList.toMutableList()
                            try {
                                for (i in 0 until currentList.size) {
                                    if (currentList[i].id == homeSelectedPostId) {
                                        currentList.removeAt(i)
                                        (adapter as HomeWallAdapter).submitList(currentList)
                                        // The redraw and processResponse wait 100 ms after
                                        // submitList, so the empty state is checked against the
                                        // shortened list.
                                        lifecycleScope.launch {
                                            delay(100)
                                            (adapter as HomeWallAdapter).notifyDataSetChanged()
                                            processResponse()
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                TalnoTecLogger.e(this.getTAG(), e.toString())
                            }
                        }
                    }
                    "fan_post_deleted_successfully" -> {
                        if (intent != null) {
                            if (isPremiumWallBoolean == intent.getBooleanExtra(TYPE_OF_FAN_WALL, false)) {
                                if (isHomeAdapter) {
                                    // NOP
                                } else {
                                    val currentList =
                                        (adapter as FanWallAdapter).currentList.toMutableList()
                                    try {
                                        for (i in 0 until currentList.size) {
                                            if (currentList[i].id == fanSelectedPostId) {
                                                currentList.removeAt(i)
                                                (adapter as FanWallAdapter).submitList(currentList)
                                                lifecycleScope.launch {
                                                    delay(100)
                                                    (adapter as FanWallAdapter).notifyDataSetChanged()
                                                    processResponse()
                                                }
                                            }
                                        }
                                    } catch (e: Exception) {
                                        TalnoTecLogger.e(this.getTAG(), e.toString())
                                    }
                                }
                            }
                        }
                    }
                    "fan_wall_block_user" -> {
                        if (intent != null) {
                            if (isPremiumWallBoolean == intent.getBooleanExtra(TYPE_OF_FAN_WALL, false)) {
                                // Block and unblock only redraw the row whose id is in
                                // POST_ID_BLOCK. The list itself is not changed, and if no row has
                                // that id nothing happens.
                                val postId = intent.getStringExtra(POST_ID_BLOCK)
                                if (isHomeAdapter) {
                                    // NOP
                                } else {
                                    lifecycleScope.launch {
                                        val index = (adapter as FanWallAdapter).currentList.indexOfFirst { it.id == postId }
                                        if (index >= 0) {
                                            (adapter as FanWallAdapter).notifyItemChanged(index)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    "fan_wall_unblock_user" -> {
                        if (intent != null) {
                            if (isPremiumWallBoolean == intent.getBooleanExtra(TYPE_OF_FAN_WALL, false)) {
                                val postId = intent.getStringExtra(POST_ID_BLOCK)
                                if (isHomeAdapter) {
                                    // NOP
                                } else {
                                    lifecycleScope.launch {
                                        val index = (adapter as FanWallAdapter).currentList.indexOfFirst { it.id == postId }
                                        if (index >= 0) {
                                            (adapter as FanWallAdapter).notifyItemChanged(index)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    "comments_pin_post_return_artist_wall" -> {
                        // Pin changes made in the comments screen act on homeSelectedPostId, the
                        // default id of pinUnPinActionOrError.
                        if (isHomeAdapter) {
                            pinUnPinActionOrError(true)
                        }
                    }
                    "comments_unpin_post_and_return_to_artist_wall" -> {
                        if (isHomeAdapter) {
                            pinUnPinActionOrError(false)
                        }
                    }
                }
            }
        }

        val intentFilter = IntentFilter()
        intentFilter.addAction("home_post_edited_successfully")
        intentFilter.addAction("fan_post_edited_successfully")
        intentFilter.addAction("home_post_deleted_successfully")
        intentFilter.addAction("fan_post_deleted_successfully")
        //block
        intentFilter.addAction("fan_wall_block_user")
        //unblock
        intentFilter.addAction("fan_wall_unblock_user")

        //coming from the home comments pinning from the comments to the home wall
        intentFilter.addAction("comments_pin_post_return_artist_wall")

        intentFilter.addAction("comments_unpin_post_and_return_to_artist_wall")

        // Registered as not exported, so only broadcasts sent from within this app reach the
        // receiver. onDestroyView unregisters it.
        requireActivity().registerReceiver(
            broadcastReceiver,
            intentFilter,
            Context.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onPostLikedOrDisliked(position: Int) {}

    /**
     * The like was already shown in the row before the request. On failure the row at this
     * position is toggled back.
     */
    override fun onPostLikedOrDislikedError(message: String?, position: Int) {
        revertBackLikeOnError(position)
    }

    override fun onPostLikedOrDislikedNoNetworkError(position: Int) {
        revertBackLikeOnError(position)
        snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
    }

    /**
     * Flips the liked state and adjusts the counter in place. For example, liked true with 5 likes
     * becomes false with 4. The position must be a valid index into the current list.
     */
    private fun revertBackLikeOnError(position: Int) {
        if (isHomeAdapter) {
            val itemList = (adapter as HomeWallAdapter).currentList
            val item = itemList[position]
            if (item.liked) {
                item.liked = false
                item.likes -= 1
            } else {
                item.liked = true
                item.likes += 1
            }
            (adapter as HomeWallAdapter).submitList(itemList)
            (adapter as HomeWallAdapter).notifyDataSetChanged()
        } else {
            val itemList = (adapter as FanWallAdapter).currentList
            val item = itemList[position]
            if (item.liked) {
                item.liked = false
                item.likes -= 1
            } else {
                item.liked = true
                item.likes += 1
            }
            (adapter as FanWallAdapter).submitList(itemList)
            (adapter as FanWallAdapter).notifyDataSetChanged()
        }
    }

    override fun onPostReportedSuccess(message: String) {
        snackbarHelper?.showSnackBarWithText(message)
    }

    override fun onPostReportedError(error: String) {
        snackbarHelper?.showSnackBarWithText(error)
    }

    override fun onPinPostError(error: String?) {
        val errorMessage =
            Utils.getErrorMessageOrDefault(
                error,
                R.string.something_went_wrong,
                activity
            )
        ErrorDialog.newInstance(activity).displayError(errorMessage)
    }

    /**
     * Pinning is applied to the row only now that the server has answered, using the post chosen
     * in the menu.
     */
    override fun onPinPostSuccess(message: String?) {
        snackbarHelper?.showSnackBarWithText(message)
        pinUnPinActionOrError(true, pinPostId)
    }

    override fun onUnPinPostError(error: String?) {
        val errorMessage =
            Utils.getErrorMessageOrDefault(
                error,
                R.string.something_went_wrong,
                activity
            )
        ErrorDialog.newInstance(activity).displayError(errorMessage)
        // The unpin was applied before the server answered, so the error marks the post as pinned
        // again and re-sorts it back to the top.
        pinUnPinActionOrError(true, pinPostId)
    }

    /**
     * The row was already unpinned when the action was chosen, so only the message is shown.
     */
    override fun onUnPinPostSuccess(message: String?) {
        snackbarHelper?.showSnackBarWithText(message)
    }

    /**
     * Only the home wall is handled. It sets pinned on the post with the given id (by default the
     * one last opened in comments), re-sorts pinned-first, then calls notifyItemChanged with the
     * index from before the sort.
     */
    private fun pinUnPinActionOrError(isPinned: Boolean, id: String = homeSelectedPostId) {
        if (isHomeAdapter) {
            try {
                for (i in 0 until (adapter as HomeWallAdapter).currentList.size) {
                    //check if it's the one
                    if ((adapter as HomeWallAdapter).currentList[i].id == id) {
                        (adapter as HomeWallAdapter).currentList[i].pinned = isPinned
                        //sort the list
                        val sortedList = (adapter as HomeWallAdapter).currentList.sortedWith(compareByDescending<Post> { it.id.toLongOrNull() ?: 0L }).sortedWith(compareByDescending { it.pinned })
                        (adapter as HomeWallAdapter).submitList(sortedList)
                        (adapter as HomeWallAdapter).notifyDataSetChanged()
                        lifecycleScope.launch {
                            (adapter as HomeWallAdapter).notifyItemChanged(i)
                        }
                    }
                }
            } catch (e: Exception) {
                TalnoTecLogger.e(this.getTAG(), e.toString())
            }
        }
    }

    /**
     * Removes the post whose id DeletePostActionCallback stored in postId; deletePostResponse
     * carries no id.
     * After 100 ms it redraws and re-runs processResponse, so the empty state shows if it was the
     * last post. Afterwards postId and NewPost are cleared.
     */
    override fun onPostDeleted(deletePostResponse: DeletePostResponse) {
        if (isHomeAdapter) {
            val currentList =
                (adapter as HomeWallAdapter).currentList.toMutableList()
            try {
                //search in the list
                for (i in 0 until currentList.size) {
                    //check if it's the one
                    if (currentList[i].id == postId) {
                        //delete it
                        currentList.removeAt(i)
                        //submit to the adapter
                        (adapter as HomeWallAdapter).submitList(currentList)
                        lifecycleScope.launch {
                            delay(100)
                            (adapter as HomeWallAdapter).notifyDataSetChanged()
                            processResponse()
                        }
                    }
                }
            } catch (e: Exception) {
                TalnoTecLogger.e(this.getTAG(), e.toString())
            }
        } else {
            val currentList =
                (adapter as FanWallAdapter).currentList.toMutableList()
            try {
                for (i in 0 until currentList.size) {
                    if (currentList[i].id == postId) {
                        currentList.removeAt(i)
                        (adapter as FanWallAdapter).submitList(currentList)
                        lifecycleScope.launch {
                            delay(100)
                            (adapter as FanWallAdapter).notifyDataSetChanged()
                            processResponse()
                        }
                    }
                }
            } catch (e: Exception) {
                TalnoTecLogger.e(this.getTAG(), e.toString())
            }
        }
        postId = ""
        NewPost.getInstance().clear()
    }

    /**
     * Credentials are cleared and the login screen replaces the host activity. With no context,
     * only isLoading is reset.
     */
    override fun onAuthenticationError(error: String?) {
        isLoading = true
        context?.let {
            AccountCredentials.clearAccountCredentials(context = it)
            startAuthenticationActivity()
        }
    }

    override fun onNoInternetConnection() {}

    private fun startAuthenticationActivity() {
        val intent = Intent(activity, ViewPagerActivity::class.java)
        startActivity(intent)
        activity?.finish()
    }

    private fun updateCommentsNumber(plus: Boolean) {}

    /**
     * Public entry point for a full refresh, with the same effect as a pull-to-refresh.
     */
    fun reloadAfterOwnerBlocked() {
        cleanRefresh()
    }

    /**
     * The tooltips sheet opens only for a non-empty answer while the fragment is resumed, so no
     * sheet appears over another screen.
     */
    override fun onAppsVersionSuccess(responseContent: Array<String>) {
        if (responseContent.isNotEmpty() && isResumed) openTooltipsBottomSheet(responseContent)
    }

    override fun onAppsVersionFailed(message: String, uuid: String) {
        TalnoTecLogger.d(this.getTAG(), message)
    }

    /**
     * TYPE_OF_FAN_WALL, POST_EDITED and POST_ID_BLOCK are intent extra keys used by the
     * broadcasts. APPS_VERSION and APPS_VERSION_19 are preference keys used by the version check.
     */
    companion object {
        const val TAG = "WallBaseFragment"
        const val REQUEST_CODE = 1

        const val TYPE_OF_FAN_WALL = "typeOfFanWall"
        const val POST_EDITED = "postEditedSuccessfully"
        const val POST_ID_BLOCK = "postIdToBlock"

        const val APPS_VERSION = "apps_version"
        const val APPS_VERSION_19 = "version_19"
    }

    /**
     * Posts the version runnable on the main thread, where requireActivity and the fragment state
     * can be read.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Release notes are requested in two cases. For version 1.19.0 it happens once, guarded by its
     * own preference marker. For any other version it happens when a stored previous version
     * exists and differs. For example, a stored "1.18.0" with a current "1.20.0" asks for notes
     * and stores "1.20.0", and the next run asks nothing. On a fresh install nothing is stored
     * yet, so it only stores the current version.
     */
    private val runnable = Runnable {
        if (Utils.isConnectedToInternet() && isResumed) {
            // Checks again that at least 1400 ms have passed since the latest onResume before
            // reading versions.
            if (System.currentTimeMillis() - onResumeStartTime >= 1400L) {
                val currentVersion = requireActivity().packageManager.getPackageInfo(requireActivity().packageName, 0).versionName
                val previousVersion = PersistedPreferences.getInstance().getAppVersionStringValue(requireActivity(), APPS_VERSION, "")
                if (currentVersion == "1.19.0") {
                    val appsVersion19 = PersistedPreferences.getInstance().getAppVersionStringValue(requireActivity(), APPS_VERSION_19, "")
                    if (appsVersion19.isEmpty()) {
                        mFirebaseProvider.releaseNotes(currentVersion, this@WallBaseFragment)
                        //remember that the 1.19.0 release notes were requested
                        PersistedPreferences.getInstance().persistAppVersionString(requireActivity(), APPS_VERSION_19, "1.19.0")
                        //finally update the current version
                        PersistedPreferences.getInstance().persistAppVersionString(requireActivity(), APPS_VERSION, currentVersion)
                    }
                } else {
                    if (previousVersion.isNotEmpty()) {
                        //a different version was installed since the last check
                        if (currentVersion != previousVersion) {
                            mFirebaseProvider.releaseNotes(currentVersion, this@WallBaseFragment)
                        }
                    }
                }
                //finally update the current version
                PersistedPreferences.getInstance().persistAppVersionString(requireActivity(), APPS_VERSION, currentVersion)
            }
        }
    }
}
