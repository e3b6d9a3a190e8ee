/*
 * Shows one recommended lesson as a single row without a header, with a title, the baby's name, a
 * thumbnail and a video player. The player is set up only once mediaUrl holds a value. Until then
 * a button passes resp.media_id to the OnListener, and playback needs mediaUrl to be set and the
 * row bound again. Taps on the row's click area open InitiateLessonActivity, and taps on the title
 * open LessonDetailActivity for resp.id.
 */
package com.ixrivio.kid.ui.child_rearing

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd
import com.ixrivio.kid.APP
import com.ixrivio.kid.R
import com.ixrivio.kid.model.RecommendLessonResp
import com.ixrivio.kid.utilities.JZMediaExo
import com.ixrivio.kid.widgets.CustomJZVideoPlayer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class RecommendLessonSection(
    private val context: Context,
    private val resp: RecommendLessonResp,
    private val lis: OnListener
) :
    StatelessSection(
        SectionParameters.builder()
            .itemResourceId(R.layout.item_recommend_lesson)
            .build()
    ) {
    /**
     * Null means the media address is not known yet, so the row shows the fetch button instead of
     * a ready player.
     */
    var mediaUrl: String? = null
    /**
     * One-shot request to start playback on the next bind that has a mediaUrl.
     */
    var isAutoPlay: Boolean = false


    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return RecommendLessonViewHolder(view)
    }

    override fun getContentItemsTotal(): Int {
        return 1
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as RecommendLessonViewHolder
        viewHolder.title.text = resp.name
        // When there is no child, only the label prefix shows, followed by an empty name.
        viewHolder.babyName.text = "宝宝:" + (resp.child?.name ?: "")
        Glide.with(viewHolder.player.thumbImageView).load(resp.thumb)
            .apply(RequestOptions().centerCrop()).into(viewHolder.player.thumbImageView)
        if (mediaUrl != null) {
            viewHolder.getUrlView.visibility = View.GONE
            // HLS streams play directly; other media go through the caching proxy
            if (mediaUrl!!.contains("m3u8")) {
                // The check is a plain substring match, so any URL that contains m3u8 anywhere
                // takes this branch.
                viewHolder.player.setUp(mediaUrl, "", Jzvd.SCREEN_NORMAL, JZMediaExo::class.java)
            } else {
                viewHolder.player.setUp(
                    APP.getProxy(context).getProxyUrl(mediaUrl),
                    "",
                    Jzvd.SCREEN_NORMAL,
                    JZMediaExo::class.java
                )
            }
            if (isAutoPlay){
                // Cleared before starting, so later rebinds, such as after scrolling back, set up
                // the player again without restarting it.
                isAutoPlay = false
                viewHolder.player.startVideo()
            }
        } else {
            // The listener only reports the media id, and this section changes nothing itself when
            // the button is tapped.
            viewHolder.getUrlView.visibility = View.VISIBLE
            viewHolder.getUrlView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    lis.onGetMedia(resp.media_id)
                }

            })
        }
        viewHolder.clickView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                InitiateLessonActivity.start(context, 1)
            }

        })
        viewHolder.title.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                LessonDetailActivity.start(context,resp.id)
            }

        })
    }

    class RecommendLessonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val clickView: ConstraintLayout = itemView.findViewById(R.id.click_view)
        val title: TextView = itemView.findViewById(R.id.lesson_title)
        val player: CustomJZVideoPlayer = itemView.findViewById(R.id.jz_video_player)
        val baby: LinearLayout = itemView.findViewById(R.id.baby)
        val babyName: TextView = itemView.findViewById(R.id.baby_name)
        val getUrlView: View = itemView.findViewById(R.id.look_video_view)
    }

    /**
     * Receives the lesson's media_id when the fetch button is tapped.
     */
    interface OnListener {
        fun onGetMedia(mediaId: Int)
    }
}
