/*
 * Lists one group's audio lessons as a sectioned RecyclerView block: a header with the group name,
 * then one row per lesson. Each row shows its name and formatted duration, and it shows a
 * "playing" icon when its media id matches the string the host returns from positionListener. The
 * host supplies three callbacks: positionListener is read on every row bind, and clickListener and
 * mediaIdClickListener fire, in that order, when a row is tapped. Because the icon is set only
 * while binding, the host must rebind the rows after playback changes for the highlight to move.
 */
package com.ixrivio.kid.ui.child_rearing

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixrivio.kid.R
import com.ixrivio.kid.model.Group
import com.ixrivio.kid.utilities.convertTime
import com.ixrivio.kid.utilities.setThrottleClickListener

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class JpkMusicSection(
    val context: Context,
    val group: Group,
    var clickListener: (index: Int) -> Unit,
    var mediaIdClickListener: (mediaId: String) -> Unit,
    var positionListener: () -> String
) :
    StatelessSection(
        SectionParameters.builder().headerResourceId(R.layout.item_jpk_music_header).itemResourceId(R.layout.item_jpk_music).build()
    ) {
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val time: TextView = itemView.findViewById(R.id.time)
        val image: ImageView = itemView.findViewById(R.id.playing)
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
    }

    /**
     * The row count follows the group's lesson list, so an empty list yields only the header.
     */
    override fun getContentItemsTotal(): Int {
        return group.lesson.size
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return ItemViewHolder(view)
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return HeaderViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            // position is the index within this section, so it indexes group.lesson directly.
            val lesson = group.lesson[position]
            holder.title.text = lesson.name
            // The media length is converted to Int and formatted by convertTime, prefixed with the
            // "duration" label.
            holder.time.text = "时长 ${convertTime(lesson.get_media.length.toInt())}"
            // The playing state is compared as strings: if media_id is 42 and the host returns
            // "42", the row gets the playing icon, and any other value gives the default icon.
            // Both branches set an image, so a recycled row never keeps a stale icon.
            if (positionListener.invoke() == lesson.media_id.toString()) {
                holder.image.setImageResource(R.drawable.ic_music_playing)
            } else {
                holder.image.setImageResource(R.drawable.ic_jpk_music_item)
            }
            // The click captures this bind's position and lesson, so the host receives the
            // section-relative index first and then that lesson's media id as a string.
            holder.itemView.setThrottleClickListener {
                clickListener.invoke(position)
                mediaIdClickListener.invoke(lesson.media_id.toString())
            }
        }
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        super.onBindHeaderViewHolder(holder)
        if (holder is HeaderViewHolder) {
            holder.title.text = group.name
        }
    }
}
