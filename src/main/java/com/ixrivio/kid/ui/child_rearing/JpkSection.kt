/*
 * Shows a list of recommended courses as one section of a sectioned RecyclerView, with a header
 * that links to the full course list. Each row gets a cover image and then shows a photo, a video
 * player or an audio strip, chosen by the media type of its JpkRecommendListResp. If a row's media
 * has no URL, tapping it passes the media id and row position to OnListener.onGetMedia instead of
 * playing anything. The media's isAutoPlay flag is cleared during binding before playback starts,
 * so a later rebind of the same row does not start it again.
 */
package com.ixrivio.kid.ui.child_rearing

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd
import com.ixrivio.kid.APP
import com.ixrivio.kid.R
import com.ixrivio.kid.model.JpkRecommendListResp
import com.ixrivio.kid.ui.H5Activity
import com.ixrivio.kid.utilities.setThrottleClickListener
import com.ixrivio.kid.utilities.H5Url
import com.ixrivio.kid.utilities.JZMediaExo
import com.ixrivio.kid.utilities.convertTime
import com.ixrivio.kid.widgets.CustomJZVideoPlayer
import com.ixrivio.kid.widgets.GlideRoundTransform
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lzx.starrysky.StarrySky
import com.lzx.starrysky.provider.SongInfo

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

/**
 * The section only reads list by index when binding rows. The one thing binding changes is each
 * media's isAutoPlay flag.
 */
class JpkSection(
    private val context: Context,
    val list: List<JpkRecommendListResp> = listOf(),
    private val lis: OnListener
) : StatelessSection(
    SectionParameters.builder()
        .headerResourceId(R.layout.header_child_rearing_point)
        .itemResourceId(R.layout.item_child_rearing_jpk)
        .build()
) {
    override fun getContentItemsTotal() = list.size

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is JpkViewHolder) {
            // position indexes list directly, so it must lie in 0 until list.size, which
            // getContentItemsTotal reports.
            val resp = list[position]
            holder.itemView.setThrottleClickListener(View.OnClickListener {
                H5Activity.start(context, H5Url.H5_COURSE_JPK_DETAIL + resp.get_jpk.id, resp.name)
            })
            holder.titleName.text = resp.name
            // For a course named A with description B, the subtitle reads 《A》 B.
            holder.subTitle.text = "《${resp.get_jpk.name}》 ${resp.get_jpk.desc}"

            // The same cover, with corners rounded at radius 10, goes into both the player
            // thumbnail and photoView, so whichever view ends up visible shows it.
            Glide.with(holder.player.thumbImageView)
                .load(resp.thumb)
                .apply(
                    RequestOptions().centerCrop()
                        .transform(GlideRoundTransform(10))
                )
                .into(holder.player.thumbImageView)

            Glide.with(holder.photoView)
                .load(resp.thumb)
                .apply(
                    RequestOptions().centerCrop()
                        .transform(GlideRoundTransform(10))
                )
                .into(holder.photoView)

            // With no media, only the photo is shown.
            if (resp.get_media != null) {
                // Any type other than 1 or 2 changes no visibility, so the row keeps whatever an
                // earlier bind of the recycled holder set.
                if (resp.get_media.type == 1) { //视频
                    holder.photoView.visibility = View.GONE
                    holder.videoView.visibility = View.VISIBLE
                    holder.audioView.visibility = View.GONE

                    val url = resp.get_media.url
                    // A null or empty URL still shows the video card, but with the getUrlView
                    // overlay, whose tap requests the media for this position.
                    if (url == null || url.isEmpty()) {
                        holder.getUrlView.visibility = View.VISIBLE
                        holder.getUrlView.setThrottleClickListener(View.OnClickListener {
                            lis.onGetMedia(resp.get_media.id, position)
                        })
                    } else {
                        holder.getUrlView.visibility = View.GONE
                        // The check is a plain substring match. URLs containing m3u8 go straight
                        // to the player, and all others are first rewritten through the proxy from
                        // APP.getProxy.
                        val isM3U8 = resp.get_media.url!!.contains("m3u8")
                        if (isM3U8) {
                            holder.player.setUp(
                                resp.get_media.url!!, "",
                                Jzvd.SCREEN_NORMAL,
                                JZMediaExo::class.java
                            )
                        } else {
                            val proxyUrl = APP.getProxy(context).getProxyUrl(resp.get_media.url)
                            holder.player.setUp(
                                proxyUrl, "",
                                Jzvd.SCREEN_NORMAL,
                                JZMediaExo::class.java
                            )
                        }

                        // The flag is cleared before startVideo, so autoplay fires at most once
                        // per true value.
                        if (resp.get_media.isAutoPlay == true) {
                            resp.get_media.isAutoPlay = false
                            holder.player.startVideo()
                        }
                    }
                } else if (resp.get_media.type == 2) { //音频

                    // A fresh SongInfo is built on every bind, with numeric ids turned into
                    // strings and a null URL stored as an empty string.
                    val info = SongInfo()
                    info.songId = resp.get_media.id.toString()
                    info.songName = resp.name
                    info.albumId = resp.get_jpk.id.toString()
                    info.songCover = resp.thumb
                    info.albumName = resp.get_jpk.name
                    info.songUrl = resp.get_media.url ?: ""

                    if (resp.get_media.isAutoPlay == true) {
                        resp.get_media.isAutoPlay = false
                        StarrySky.with().playMusicByInfo(info)
                    }

                    holder.photoView.visibility = View.GONE
                    holder.videoView.visibility = View.GONE
                    holder.audioView.visibility = View.VISIBLE
                    // The audio length is shown as text produced by convertTime.
                    holder.audioTime.text =
                        convertTime(resp.get_media.length)

                    // The click reads the URL again when tapped, but plays the SongInfo built at
                    // bind time. With no URL, it asks the listener for the media.
                    holder.audioView.setThrottleClickListener(View.OnClickListener {
                        val url = resp.get_media.url
                        if (url != null && url.isNotEmpty()) {
                            StarrySky.with().playMusicByInfo(info)
                        } else {
                            lis.onGetMedia(resp.get_media.id, position)
                        }
                    })
                }
            } else {
                holder.audioView.visibility = View.GONE
                holder.videoView.visibility = View.GONE
                holder.photoView.visibility = View.VISIBLE
            }
        }
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return JpkViewHolder(view)
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return HeaderViewHolder(view)
    }

    /**
     * The header has fixed text, and its click area opens the course list page with the same
     * title.
     */
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        super.onBindHeaderViewHolder(holder)
        if (holder is HeaderViewHolder) {
            holder.title.text = "精品课程"
            holder.click.setThrottleClickListener(View.OnClickListener {
                H5Activity.start(context, H5Url.H5_COURSE_LIST, "精品课程")
            })
        }
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val click: FrameLayout = view.findViewById(R.id.click_view)
    }

    /**
     * Holds all three media containers so that binding only switches their visibility rather than
     * inflating views.
     */
    class JpkViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val videoView: CardView = view.findViewById(R.id.video_view)
        val photoView: ImageView = view.findViewById(R.id.photo_view)
        val audioView: LinearLayout = view.findViewById(R.id.audio_view)
        val titleName: TextView = view.findViewById(R.id.title_name)
        val subTitle: TextView = view.findViewById(R.id.sub_title)
        val player: CustomJZVideoPlayer = view.findViewById(R.id.jz_player)
        val getUrlView: View = view.findViewById(R.id.get_url_view)
        val audioTime: TextView = view.findViewById(R.id.audio_time)
    }

    /**
     * Implemented by the host to fetch media whose URL is missing. It receives the media id and
     * the row position inside this section.
     */
    interface OnListener {
        fun onGetMedia(mediaId: Int, position: Int)
    }
}
