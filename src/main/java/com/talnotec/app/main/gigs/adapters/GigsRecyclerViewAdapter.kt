/*
 * Binds each GigItemResponse to a gig row and forwards row taps to the listener. Callers refill
 * the list through clearList and addAll, which change the list passed to the constructor in place
 * and redraw every row.
 */
package com.talnotec.app.main.gigs.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.data.models.response.gigs.GigItemResponse
import com.talnotec.app.databinding.GigItemBinding
import java.text.DateFormat
import java.util.Date

/** The gigs list: title, venue and date; a tap opens the gig's ticket agents. */
class GigsRecyclerViewAdapter(
    private val items: MutableList<GigItemResponse>,
    private val listener: TicketItemOnClickListenerInterface
) : RecyclerView.Adapter<GigsRecyclerViewAdapter.GigViewHolder>() {

    interface TicketItemOnClickListenerInterface {
        fun onTicketItemClicked(gigItemResponse: GigItemResponse)
    }

    class GigViewHolder(val binding: GigItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        GigViewHolder(GigItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: GigViewHolder, position: Int) {
        val item = items[position]
        /**
         * A gig without a title shows its name instead.
         */
        holder.binding.gigTitle.text = item.title ?: item.name
        /**
         * Null or empty venue parts are dropped before joining; for example name "Arena", city ""
         * and country "UK" give "Arena, UK".
         */
        holder.binding.gigVenue.text = listOfNotNull(item.gigVenue?.name, item.gigVenue?.city, item.gigVenue?.country)
            .filter { it.isNotEmpty() }.joinToString(", ")
        /**
         * dateTs is read as seconds and multiplied by 1000 for the millisecond Date, then
         * formatted in the device locale's medium style.
         */
        holder.binding.gigDate.text = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(item.dateTs * 1000))
        holder.itemView.setOnClickListener { listener.onTicketItemClicked(item) }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Clears the caller's own list, because the adapter holds that list rather than a copy.
     */
    fun clearList() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Appends without removing duplicates; call clearList first to replace the contents.
     */
    fun addAll(newItems: List<GigItemResponse>) {
        items.addAll(newItems)
        notifyDataSetChanged()
    }
}
