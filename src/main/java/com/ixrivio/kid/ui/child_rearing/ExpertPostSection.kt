/*
 * Shows expert posts in a sectioned RecyclerView as a header plus one row per ExpertPostListResp.
 * The header has a fixed title, and tapping its click_view opens the expert list page. Each row
 * shows the post's cover, a media-type icon, name, brief, author avatar and view count, and opens
 * the post's detail page when tapped. Both pages open in H5Activity through
 * setThrottleClickListener. Each row's listener is set again on every bind, so it captures the
 * post at that position.
 */
package com.ixrivio.kid.ui.child_rearing

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixrivio.kid.R
import com.ixrivio.kid.model.ExpertPostListResp
import com.ixrivio.kid.ui.H5Activity
import com.ixrivio.kid.utilities.setThrottleClickListener
import com.ixrivio.kid.utilities.H5Url
import com.ixrivio.kid.widgets.GlideRoundTransform
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

import kotlinx.android.synthetic.main.item_child_rearing_expert.view.*

class ExpertPostSection(
    val context: Context,
    val list: List<ExpertPostListResp>
) : StatelessSection(
    SectionParameters.builder()
        .headerResourceId(R.layout.header_child_rearing_point)
        .itemResourceId(R.layout.item_child_rearing_expert)
        .build()
) {

    override fun getContentItemsTotal(): Int {
        return list.size
    }

    // The cast assumes getItemViewHolder made this holder, so any other holder type throws
    // ClassCastException.
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val resp = list[position]
        val view = (holder as ExpertPostViewHolder).itemView
        // The cover is center-cropped and then passed through a GlideRoundTransform built with 10.
        Glide.with(view.photo_view)
            .load(resp.cover)
            .apply(
                RequestOptions()
                    .centerCrop()
                    .transform(GlideRoundTransform(10))
            )
            .into(view.photo_view)
        // Types 1, 2 and 3 pick the video, audio and photo icons. Any other type leaves the icon
        // view unchanged.
        when (resp.type) {
            1 -> view.type_view.setImageResource(R.drawable.ic_expert_type_video)
            2 -> view.type_view.setImageResource(R.drawable.ic_expert_type_audio)
            3 -> view.type_view.setImageResource(R.drawable.ic_expert_type_photo)

        }
        view.title_name.text = resp.name
        view.sub_title.text = resp.brief
        Glide.with(view.avatar)
            .load(resp.get_author_info.avatar)
            .apply(RequestOptions().circleCrop())
            .into(view.avatar)
        // A view value of 120 is shown as 120 followed by the fixed suffix.
        view.view_count.text = "${resp.view}次浏览"
        view.setThrottleClickListener(View.OnClickListener {
            // The post id is turned into a string before it fills H5_EXPERT_DETAIL, and the post
            // name becomes the page title.
            H5Activity.start(view.context, String.format(H5Url.H5_EXPERT_DETAIL, resp.id.toString()), resp.name)
        })
    }

    class ExpertPostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return ExpertPostViewHolder(view)
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return HeaderViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        super.onBindHeaderViewHolder(holder)
        if (holder is HeaderViewHolder) {
            holder.title.text = "专家分享"
            holder.click.setThrottleClickListener(View.OnClickListener {
                H5Activity.start(
                    context,
                    H5Url.H5_EXPERT_LIST,
                    "专家分享"
                )
            })
        }
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once, when the holder is created. Only click_view takes the click,
         * not the whole header.
         */
        val click: FrameLayout = itemView.findViewById(R.id.click_view)
        val title: TextView = itemView.findViewById(R.id.title)
    }
}
