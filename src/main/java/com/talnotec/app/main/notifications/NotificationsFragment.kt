/*
 * Loads notifications from the API one page at a time on an IO thread and shows them on the main
 * thread. A first-page load replaces the list, and later pages are appended as the list is
 * scrolled to its end. isLoading blocks a second request while one is still out, and isEdge stops
 * paging once a page comes back empty. A tap marks the item viewed on screen at once, tells the
 * provider, and routes to the item's uri. All requests go into one composite subscription, which
 * is cleared along with the view.
 */
package com.talnotec.app.main.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.common.BaseFragment
import com.talnotec.app.data.models.response.main.NotificationItem
import com.talnotec.app.data.models.response.main.NotificationsResponse
import com.talnotec.app.databinding.FragmentNotificationsBinding
import com.talnotec.app.databinding.NotificationItemBinding
import com.talnotec.app.dialogs.ErrorDialog
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.notifications.NotificationsProviderImpl
import com.talnotec.app.utility.Utils
import java.util.UUID
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/** The notifications list (main/getNotifications); a tap marks one viewed and opens its route. */
class NotificationsFragment : BaseFragment() {

    private var binding: FragmentNotificationsBinding? = null
    /**
     * This list is shared by the adapter and the paging check. The id of its last item is the
     * cursor for the next page.
     */
    private val items = ArrayList<NotificationItem>()
    private val adapter = NotificationsAdapter()
    private val notificationsProvider: NotificationsProvider = NotificationsProviderImpl()
    private val mCompositeSubscription = CompositeSubscription()
    /**
     * isLoading is set before each request and cleared by every outcome except onCompleted. isEdge
     * is reset by any page that has items.
     */
    private var isLoading = false
    private var isEdge = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentNotificationsBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.notificationsRecyclerView.layoutManager = LinearLayoutManager(activity)
        binding.notificationsRecyclerView.adapter = adapter
        binding.swipeRefreshLayout.setOnRefreshListener {
            // The swipe spinner stops at once, and the fragment's own progress bar shows the load
            // instead.
            binding.swipeRefreshLayout.isRefreshing = false
            fetchNotifications()
        }
        // The next page is asked for when the last item shows, until a page comes back empty.
        binding.notificationsRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lastPosition = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // More items load only when no request is out, the end has not been reached, the
                // list has items, the last row is visible and the scroll is not upward. For
                // example, with 20 items, showing row 19 while scrolling down asks for the page
                // after item 19's id.
                if (!isLoading && !isEdge && items.isNotEmpty() && lastPosition == items.size - 1 && dy >= 0) {
                    fetchNotifications(items.last().id.toString())
                }
            }
        })
        // The first page is requested as soon as the view exists.
        fetchNotifications()
        return binding.root
    }

    /** The first page, or with [lastId] the page after that notification. */
    fun fetchNotifications(lastId: String = "") {
        isLoading = true
        binding?.notificationsProgress?.visibility = View.VISIBLE
        // An empty lastId sends an empty direction, which asks for the first page. Any other id is
        // sent with "next".
        mCompositeSubscription.add(TalnoTecApp.apiServiceInstance.getNotifications(lastId, if (lastId.isEmpty()) "" else "next")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<NotificationsResponse>() {
                override fun onCompleted() {}

                override fun onNext(response: NotificationsResponse) {
                    isLoading = false
                    // An empty page marks the end of the list. Any page with items resets this, so
                    // paging can start again after a refresh.
                    isEdge = response.data.isEmpty()
                    // Only a first-page answer clears the list, so pull to refresh replaces the
                    // items and paging appends to them.
                    if (lastId.isEmpty()) items.clear()
                    items.addAll(response.data)
                    adapter.notifyDataSetChanged()
                    binding?.notificationsProgress?.visibility = View.GONE
                    binding?.noNotificationsMessage?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
                }

                override fun onCustomError(e: Throwable) {
                    isLoading = false
                    binding?.notificationsProgress?.visibility = View.GONE
                    // The same random id goes into both the message shown and the crash report, so
                    // a user's error can be matched to its report.
                    val uuid = UUID.randomUUID().toString()
                    ErrorDialog.newInstance(activity).displayError(Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"))
                    Utils.sendExceptionDetailsToFirebase(e, uuid, "getNotifications")
                }

                // Without a network connection the spinner just hides, and no dialog is shown.
                override fun onNoNetworkConnection() {
                    isLoading = false
                    binding?.notificationsProgress?.visibility = View.GONE
                }
            }))
    }

    private fun onNotificationClicked(item: NotificationItem) {
        if (!item.viewed) {
            // The flag is set on screen before the server call, and that call's answer is ignored,
            // so the row turns normal right away even if the call fails.
            item.viewed = true
            adapter.notifyDataSetChanged()
            notificationsProvider.viewNotification(item.id, null)
        }
        // A notification without a uri is only marked viewed.
        item.uri?.let { NavigationRouter.routeTo(it, true, requireActivity()) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        // Clearing the composite subscription drops pending requests. Unlike unsubscribe, clear
        // leaves it usable for requests made by the next view.
        mCompositeSubscription.clear()
    }

    private inner class NotificationsAdapter : RecyclerView.Adapter<NotificationsAdapter.Holder>() {
        inner class Holder(val binding: NotificationItemBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(NotificationItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            val text: TextView = holder.binding.notificationText
            text.text = item.msg
            // Unread rows are bold on the unread color, and viewed rows are normal on a
            // transparent background.
            text.setTypeface(null, if (item.viewed) android.graphics.Typeface.NORMAL else android.graphics.Typeface.BOLD)
            holder.binding.root.setBackgroundResource(if (item.viewed) android.R.color.transparent else R.color.unreadNotificationColor)
            holder.itemView.setOnClickListener { onNotificationClicked(item) }
        }
    }
}
