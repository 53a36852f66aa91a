/*
 * Adapter for rows of media items whose text and picture come from the describe function, returned
 * as title, subtitle and image URL in that order; a tap on the row passes that row's item to
 * onClick.
 */
package com.talnotec.app.main.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.databinding.MediaListItemBinding

/** A list of media items (videos, archives, albums): picture, title and subtitle; a tap calls onClick. */
class MediaListAdapter<T>(
    private val describe: (T) -> Triple<String?, String?, String?>,
    private val onClick: (T) -> Unit
) : RecyclerView.Adapter<MediaListAdapter<T>.Holder>() {

    var items: List<T> = emptyList()
        set(value) {
            field = value
            // Assigning a new list redraws every row.
            notifyDataSetChanged()
        }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(MediaListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val (title, subtitle, imageUrl) = describe(item)
        holder.binding.mediaItemTitleTextView.text = title
        holder.binding.mediaItemSubtitleTextView.text = subtitle
        // A null or empty subtitle hides its view so the row shows only the title.
        holder.binding.mediaItemSubtitleTextView.visibility = if (subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (!imageUrl.isNullOrEmpty()) holder.binding.mediaItemImageView.setImageURI(imageUrl)
        // The listener captures this position's item and is replaced whenever the holder is
        // rebound.
        holder.itemView.setOnClickListener { onClick(item) }
    }

    inner class Holder(val binding: MediaListItemBinding) : RecyclerView.ViewHolder(binding.root)
}
