/*
 * Builds a sectioned-list block of child-rearing articles: a header whose tap opens
 * ChildRearingKnowLedgeActivity, then one row for each ChildRearingPoint. Each row shows a rounded
 * thumbnail, the title, the author's circular avatar and name, and a combined count. Tapping a row
 * opens the article's detail page in H5Activity.
 */
package com.ixrivio.kid.ui.child_rearing

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixrivio.kid.R
import com.ixrivio.kid.model.ChildRearingPoint
import com.ixrivio.kid.ui.H5Activity
import com.ixrivio.kid.utilities.setThrottleClickListener
import com.ixrivio.kid.utilities.H5Url
import com.ixrivio.kid.widgets.GlideRoundTransform
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class PointSection(
    private val context: Context,
    private val list: List<ChildRearingPoint> = listOf()
) :
    StatelessSection(
        SectionParameters.builder()
            .headerResourceId(R.layout.header_child_rearing_point)
            .itemResourceId(R.layout.item_child_rearing_point)
            .build()
    ) {

    override fun getContentItemsTotal(): Int {
        return list.size
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ContentViewHolder
        // position is the index within this section, so it maps straight onto list.
        val point = list[position]
        Glide.with(viewHolder.image).load(point.thumb)
            .apply(RequestOptions().transform(GlideRoundTransform(10))).into(viewHolder.image)
        // The avatar falls back to the default drawable both while it loads and when the load
        // fails.
        Glide.with(viewHolder.authorAvatar).load(point.author.avatar)
            .apply(
                RequestOptions().transform(
                    CircleCrop()
                ).placeholder(R.drawable.ic_default_avatar).error(R.drawable.ic_default_avatar)
            )
            .into(viewHolder.authorAvatar)
        // Shows views and clicks added together, so view 120 and click 30 display 150.
        viewHolder.count.text = (point.view + point.click).toString()
        viewHolder.title.text = point.name
        viewHolder.authorName.text = point.author.name
        // The divider is hidden only on the last row, for example position 4 of 5 items. The else
        // branch resets it because a recycled holder may still carry the hidden state.
        if (list.size - 1 == position) {
            viewHolder.line.visibility = View.INVISIBLE
        } else {
            viewHolder.line.visibility = View.VISIBLE
        }
        viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The detail URL is the base address with the point id appended as the id query
                // parameter.
                val url = H5Url.H5_BABY_KNOWLEDGE_DETAIL + "?id=" + point.id
                H5Activity.start(context, url, point.name)
            }

        })
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        super.onBindHeaderViewHolder(holder)
        (holder as HeaderViewHolder).click.setThrottleClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ChildRearingKnowLedgeActivity.start(context)
            }

        })
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return ContentViewHolder(view)
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return HeaderViewHolder(view)
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val click: FrameLayout = itemView.findViewById(R.id.click_view)
    }

    class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.image)
        val title: TextView = itemView.findViewById(R.id.title)
        val authorAvatar: ImageView = itemView.findViewById(R.id.author_avatar)
        val authorName: TextView = itemView.findViewById(R.id.author_name)
        val count: TextView = itemView.findViewById(R.id.count)
        val line: View = itemView.findViewById(R.id.line)
    }
}
