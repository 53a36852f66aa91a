/*
 * Shows gigs in a RecyclerView with a country filter, swipe-to-refresh and navigation to a gig's
 * agents screen. onCreate builds the presenter and adapter, and onViewCreated asks the presenter
 * for all gigs. Results come back through the GigsView callbacks: a completed response fills the
 * adapter, gathers distinct countries for the filter, and resolves any pending asset id. When a
 * country is selected, refresh and network recovery reapply that filter locally; otherwise they
 * fetch only if the adapter is empty.
 */
package com.talnotec.app.main.gigs.gigs

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.common.BaseFragment
import com.talnotec.app.data.models.response.gigs.GetGigsResponse
import com.talnotec.app.data.models.response.gigs.GigItemResponse
import com.talnotec.app.databinding.FragmentGigsBinding
import com.talnotec.app.dialogs.ErrorDialog
import com.talnotec.app.main.IOnFocusListenable
import com.talnotec.app.main.gigs.GigFilterAlertDialog
import com.talnotec.app.main.gigs.adapters.GigFilterListViewAdapter
import com.talnotec.app.main.gigs.adapters.GigsRecyclerViewAdapter
import com.talnotec.app.main.gigs.gigagents.GigAgentsFragment
import com.talnotec.app.utility.SnackbarHelper
import com.talnotec.app.utility.Utils

class GigsFragment : BaseFragment(), GigsRecyclerViewAdapter.TicketItemOnClickListenerInterface, GigsView, IOnFocusListenable {

    private var mGigsPresenter: GigsPresenter? = null

    private var gigsRecyclerViewAdapter: GigsRecyclerViewAdapter? = null
    /**
     * Full, unfiltered gigs of the latest response; setFilter reads from here, so filtering never
     * loses items. Replaced wholesale by sendFromResponseTheNewGigItems.
     */
    private var gigItemsResponseList: MutableList<GigItemResponse>? = null
    private var snackbarHelper: SnackbarHelper? = null
    /**
     * Null means all gigs are shown; set after a country is picked and cleared by the show-all
     * action.
     */
    private var selectedCountry: String? = null
    private var binding: FragmentGigsBinding? = null

    /**
     * Pending asset id waiting for gigs to load; handleAssetId stores it on the first call and
     * consumes it on the next.
     */
    protected var assetId: String? = null

    private val gigItemsFilteredList = ArrayList<GigItemResponse>()
    /**
     * Distinct countries from every response so far, in first-seen order; shared by the filter
     * dialog and the countries list view.
     */
    private val allGigsFilterList = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mGigsPresenter = GigsPresenterImpl(this)
        gigItemsResponseList = ArrayList()
        gigsRecyclerViewAdapter = GigsRecyclerViewAdapter(gigItemsResponseList!!, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentGigsBinding.inflate(inflater, container, false)
        snackbarHelper = SnackbarHelper(activity)

        /*
         * Set the RecyclerView layout manager that this RecyclerView will use. In this case,
         * use the built-in linear layout manager (vertical).
         */
        val mLayoutManager = LinearLayoutManager(activity)
        binding!!.ticketsRecyclerView.layoutManager = mLayoutManager
        // The show-all icon starts tinted with the primary color to mark the unfiltered state as
        // active.
        val showDrawable: Drawable? = Utils.wrapDrawable(context, R.drawable.show_blue)
        binding!!.ticketsShowAllTextView.setCompoundDrawablesWithIntrinsicBounds(null, showDrawable, null, null)
        Utils.applyTintColor(showDrawable, Utils.themeAttributeToColor(R.attr.colorPrimary, context))
        setSwipeRefreshLayoutAction()
        setFragmentHeaderOnTouchListener()
        binding!!.ticketsRecyclerView.adapter = gigsRecyclerViewAdapter
        setUpListeners()
        return binding!!.root
    }

    private fun setUpListeners() {
        // Show all runs only when online: it resets both icons, empties the adapter and filtered
        // list, requests every gig again and drops the selected country so later refreshes do not
        // reapply it.
        binding!!.ticketsShowAllLayout.setOnClickListener {
            if (Utils.isConnectedToInternet()) {
                val showDrawable: Drawable? = Utils.wrapDrawable(context, R.drawable.show_blue)
                binding!!.ticketsShowAllTextView.setCompoundDrawablesWithIntrinsicBounds(null, showDrawable, null, null)
                Utils.applyTintColor(showDrawable, Utils.themeAttributeToColor(R.attr.colorPrimary, context))
                binding!!.ticketsFilterTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.filter, 0, 0)
                gigsRecyclerViewAdapter?.clearList()
                gigItemsFilteredList.clear()
                mGigsPresenter?.requestGigs("")
                selectedCountry = null
            } else {
                snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
            }
        }

        // The show-all icon is set to its inactive drawable before the dialog opens; the callback
        // filters first and then remembers the country for refreshes.
        binding!!.ticketsFilterLayout.setOnClickListener {
            binding!!.ticketsShowAllTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.show, 0, 0)
            GigFilterAlertDialog(activity, {
                setFilter(it)
                selectedCountry = it
            }, allGigsFilterList).showDialog()
        }

        binding!!.gigFilterCloseButton.setOnClickListener {
            binding!!.filterLayout.visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Initial load with an empty string argument, the same call used by show all and refresh.
        mGigsPresenter?.requestGigs("")
    }

    override fun showLoading() {}

    /**
     * Only hides the progress bar; showLoading does nothing, and the bar is made visible directly
     * in checkSelectedCountry.
     */
    override fun hideLoading() {
        binding!!.gigsProgress.visibility = View.GONE
    }

    override fun onPause() {
        super.onPause()
        mGigsPresenter?.unSubscribe()
    }

    override fun onRequestGigsCompleted(getGigsResponse: GetGigsResponse) {
        hideLoading()
        processGigsResponse(getGigsResponse)
    }

    override fun onError() {
        hideLoading()
        // Any exception raised while showing the dialog is logged instead of propagating.
        try {
            ErrorDialog.newInstance(activity).displayError(resources.getString(R.string.something_went_wrong), null)
        } catch (e: Exception) {
            e.message?.let { Log.e("Error dialog", it) }
        }
    }

    override fun onRequestGigsError(message: String) {
        try {
            ErrorDialog.newInstance(activity).displayError(resources.getString(R.string.something_went_wrong), message)
        } catch (e: Exception) {
            e.message?.let { Log.e("Error dialog", it) }
        }
        hideLoading()
    }

    override fun onNoNetworkConnection() {
        hideLoading()
        snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
    }

    /**
     * When the network returns, either the stored filter is reapplied or, with no filter, gigs are
     * fetched if the list is empty.
     */
    override fun onNetworkAlive() {
        checkSelectedCountry()
    }

    /**
     * Two-phase: with nothing stored, the argument is just saved. processGigsResponse calls again
     * after loading; the stored id, not the argument, is then searched in the full list, the first
     * match is opened, the id is cleared, and an invalid-gig error is shown when nothing matched.
     */
    override fun handleAssetId(assetId: String) {
        if (this.assetId != null) {
            var validAsset = false
            for (item in gigItemsResponseList!!) {
                if (item.id == this.assetId) {
                    validAsset = true
                    onTicketItemClicked(item)
                    break
                }
            }
            this.assetId = null
            if (!validAsset) {
                try {
                    ErrorDialog.newInstance(activity).displayError(resources.getString(R.string.something_went_wrong), resources.getString(R.string.invalid_gig))
                } catch (e: Exception) {
                    e.message?.let { Log.e("Error dialog", it) }
                }
            }
        } else this.assetId = assetId
        super.handleAssetId(assetId)

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {}

    /**
     * The gig goes to GigAgentsFragment as the serializable "ticket" argument; add plus
     * addToBackStack stacks it over this fragment so back returns here.
     */
    override fun onTicketItemClicked(gigItemResponse: GigItemResponse) {
        val bundle = Bundle()
        bundle.putSerializable("ticket", gigItemResponse)
        val gigAgentsFragment = GigAgentsFragment()
        gigAgentsFragment.arguments = bundle
        parentFragmentManager.beginTransaction().add(R.id.fragment_container_2, gigAgentsFragment, "gigAgentsFragment").addToBackStack("gigsAgents").commit()
    }

    /**
     * Exact equality on gigVenue.country over the full list. For gigs in A, B, A with filter A,
     * the adapter ends with the two A gigs and the filter icon switches to its selected drawable.
     */
    private fun setFilter(filter: String) {
        gigItemsFilteredList.clear()
        val filterDrawable: Drawable? = Utils.wrapDrawable(context, R.drawable.filter_button_selected)
        binding!!.ticketsFilterTextView.setCompoundDrawablesWithIntrinsicBounds(null, filterDrawable, null, null)
        Utils.applyTintColor(filterDrawable, Utils.themeAttributeToColor(R.attr.colorPrimary, context))
        for (item in gigItemsResponseList!!) {
            if (item.gigVenue.country == filter) {
                gigItemsFilteredList.add(item)
            }
        }
        gigsRecyclerViewAdapter?.clearList()
        gigsRecyclerViewAdapter?.addAll(gigItemsFilteredList)
        gigsRecyclerViewAdapter?.notifyDataSetChanged()
    }

    /**
     * An empty response only shows the no-gigs message and leaves the adapter untouched; a
     * non-empty one updates filters, adapter, countries list and the pending asset id.
     */
    private fun processGigsResponse(gigsResponse: GetGigsResponse) {
        val newTicketItemResponseList = mutableListOf<GigItemResponse>()
        if (gigsResponse.data.isEmpty()) {
            binding!!.noGigsMessage.visibility = View.VISIBLE
        } else {
            addFilters(gigsResponse)
            sendFromResponseTheNewGigItems(gigsResponse, newTicketItemResponseList)

            val countriesListViewAdapter = GigFilterListViewAdapter(activity?.applicationContext, allGigsFilterList)
            binding!!.countriesListView.adapter = countriesListViewAdapter
            setGigsListScrollListener()
            binding!!.noGigsMessage.visibility = View.GONE
            // Runs after the adapter is filled so handleAssetId can find the stored id in
            // gigItemsResponseList.
            assetId?.let { handleAssetId(it) }
        }
    }

    private fun addFilters(gigsResponse: GetGigsResponse) {
        for (item in gigsResponse.data) {
            // Linear contains check keeps the country list free of duplicates across responses.
            if (!allGigsFilterList.contains(item.gigVenue.country)) {
                allGigsFilterList.add(item.gigVenue.country)
            }
        }
    }

    /**
     * Items are appended to the adapter, not swapped in; the full list field, however, holds only
     * this response afterwards.
     */
    private fun sendFromResponseTheNewGigItems(gigsResponse: GetGigsResponse, newTicketItemResponseList: MutableList<GigItemResponse>) {
        newTicketItemResponseList.addAll(gigsResponse.data)
        gigItemsResponseList = newTicketItemResponseList
        gigsRecyclerViewAdapter?.addAll(newTicketItemResponseList)
    }

    private fun setSwipeRefreshLayoutAction() {
        // Refresh never forces a reload of a non-empty, unfiltered list; the spinner is stopped
        // right away whatever checkSelectedCountry started.
        binding!!.swipeRefreshLayout.setOnRefreshListener {

            checkSelectedCountry()
            binding!!.swipeRefreshLayout.isRefreshing = false
        }
    }

    private fun setGigsListScrollListener() {
        // Swipe refresh is disabled once the last item is visible and enabled once the first is;
        // when both are visible in a short list, the second check runs last, so refresh stays
        // enabled.
        binding!!.ticketsRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (isLastTicketDisplayed()) { //disable the refresh layout
                    binding!!.swipeRefreshLayout.isEnabled = false
                }
                if (isFirstTicketDisplayed()) { //enable the refresh layout
                    binding!!.swipeRefreshLayout.isEnabled = true
                }
            }
        })
    }

    private fun isFirstTicketDisplayed(): Boolean {
        // A position with no laid-out view holder counts as not displayed; otherwise isShown
        // decides.
        if (binding!!.ticketsRecyclerView.findViewHolderForAdapterPosition(0) != null && binding!!.ticketsRecyclerView.findViewHolderForAdapterPosition(0)!!.itemView != null) {
            return binding!!.ticketsRecyclerView.findViewHolderForAdapterPosition(0)!!.itemView.isShown
        }
        return false
    }

    private fun isLastTicketDisplayed(): Boolean {
        // The last adapter position is itemCount minus one, checked the same way as the first.
        val index = gigsRecyclerViewAdapter!!.itemCount - 1
        if (binding!!.ticketsRecyclerView.findViewHolderForAdapterPosition(index) != null && binding!!.ticketsRecyclerView.findViewHolderForAdapterPosition(index)!!.itemView != null) {
            return binding!!.ticketsRecyclerView.findViewHolderForAdapterPosition(index)!!.itemView.isShown
        }
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setFragmentHeaderOnTouchListener() {
        // Touching the header re-enables refresh unless the last item is visible; returning false
        // leaves the touch unconsumed.
        binding!!.ticketsHeaderLayout.setOnTouchListener { _, _ ->
            if (!isLastTicketDisplayed()) {
                binding!!.swipeRefreshLayout.isEnabled = true
            }
            false
        }
    }

    private fun checkSelectedCountry() {
        // A stored country is reapplied from the cached full list without a network call.
        if (selectedCountry != null) {
            setFilter(selectedCountry!!)
        } else {
            // Without a filter, a new request is made only while the adapter is empty, showing the
            // progress bar until a callback hides it.
            if (gigsRecyclerViewAdapter?.itemCount == 0) { //execute the call only if the list is empty
                binding!!.gigsProgress.visibility = View.VISIBLE
                mGigsPresenter?.requestGigs("")
            }
        }
    }

    companion object {
        private const val TAG = "GigsFragment"
    }

}
