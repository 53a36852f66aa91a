/*
 * Keeps its own copy of the items and asks subclasses for a layout per item; that layout id is
 * returned as the view type, so onCreateViewHolder inflates it directly and getViewHolder can
 * switch on it.
 */
package com.talnotec.app.main.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** RecyclerView adapter over a list of T: the layout id is the view type, holders bind through Binder. */
abstract class GenericAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<T>()

    fun setItems(list: List<T>) {
        // Copied, so later changes to the caller's list stay invisible until setItems is called
        // again.
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    abstract fun getLayoutId(position: Int, obj: T): Int

    abstract fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder

    override fun getItemViewType(position: Int): Int = getLayoutId(position, items[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        getViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false), viewType)

    /**
     * Every holder from getViewHolder must implement Binder<T>, or this cast throws at bind time.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Binder<T>).bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    interface Binder<T> {
        fun bind(item: T)
    }
}
