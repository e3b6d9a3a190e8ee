/*
 * Shows a lesson's audio tracks as one row in a sectioned list, with a title, a nested track list
 * and a play-all control. Binding hands the audios list to the inner adapter. Tapping a track or
 * play-all turns every audio into a StarrySky SongInfo playlist and starts it at the tapped index
 * or at 0. The inner adapter is then refreshed so each row's icon matches StarrySky's current
 * playing state. The outer section and the inner adapter share the same audios list.
 */
package com.ixrivio.kid.ui.child_rearing

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixrivio.kid.R
import com.ixrivio.kid.model.GetAudioInfo
import com.ixrivio.kid.utilities.setThrottleClickListener
import com.ixrivio.kid.utilities.convertTime
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

import com.lzx.starrysky.StarrySky
import com.lzx.starrysky.provider.SongInfo

class LessonDetailAudioSection(
        private val lessonId: Int,
        private val audios: ArrayList<GetAudioInfo>,
        private val thumb: String,
        private val lessonName: String?,
        private val jpkName: String?,
        val titleText: String? = "背景故事播放"
) : StatelessSection(SectionParameters.builder().itemResourceId(R.layout.item_lesson_detail_audios_list).build()) {


    /**
     * Each bind passes the same audios list to the inner adapter, which redraws every track and so
     * picks up the current playing state.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        (holder as AudioSection).adapter.setNewData(audios)
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return AudioSection(view)
    }

    /**
     * Always exactly one content item, because the whole track list lives inside a single row with
     * its own RecyclerView.
     */
    override fun getContentItemsTotal(): Int {
        return 1
    }

    /**
     * Declared inner so the adapter and click handlers can read the enclosing section's audios,
     * thumb, names and lessonId.
     */
    inner class AudioSection(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recycler = itemView.findViewById<RecyclerView>(R.id.recycler)
        val allPlay = itemView.findViewById<View>(R.id.all_play)
        val title = itemView.findViewById<TextView>(R.id.title)
        val adapter = object : BaseQuickAdapter<GetAudioInfo, BaseViewHolder>(R.layout.item_lesson_detail_audios, audios) {
            override fun convert(helper: BaseViewHolder, item: GetAudioInfo) {
                helper.setText(R.id.name, item.name)
                helper.setText(R.id.time, convertTime(item.length))
                // The icon is read from StarrySky only at bind time. For example, if media_id 42
                // is the now-playing id and is playing, the row shows ic_music_playing. If 42 is
                // paused, or another id is playing, it shows ic_play_music.
                if (StarrySky.with().getNowPlayingSongId() == item.media_id.toString() && StarrySky.with().isPlaying()) {
                    helper.setImageResource(R.id.img, R.drawable.ic_music_playing)
                } else {
                    helper.setImageResource(R.id.img, R.drawable.ic_play_music)
                }
            }

        }

        init {
            recycler.layoutManager = LinearLayoutManager(itemView.context)
            recycler.adapter = adapter
            // The playlist is rebuilt from all audios in list order, so the adapter position
            // indexes straight into it. songName takes jpkName for every track when set, otherwise
            // the track name, otherwise an empty string.
            adapter.setOnItemClickListener { adapter, view, position ->
                val songInfos = ArrayList<SongInfo>()
                audios.forEach {
                    val info = SongInfo()
                    info.songId = it.media_id.toString()
                    info.songName = jpkName ?: it.name ?: ""
                    info.songCover = thumb
                    info.albumName = lessonName ?: ""
                    info.albumId = lessonId.toString()
                    songInfos.add(info)
                }
                StarrySky.with().playMusic(songInfos, position)
                // Rebinding every row makes convert re-query StarrySky, which moves the playing
                // icon.
                adapter.notifyDataSetChanged()
            }
            // The throttled listener limits repeated taps; it builds the same full playlist but
            // always starts from the first track.
            allPlay.setThrottleClickListener(View.OnClickListener {
                val songInfos = ArrayList<SongInfo>()
                audios.forEach {
                    val info = SongInfo()
                    info.songId = it.media_id.toString()
                    info.songName = jpkName ?: it.name ?: ""
                    info.songCover = thumb
                    info.albumName = lessonName ?: ""
                    info.albumId = lessonId.toString()
                    songInfos.add(info)
                }
                StarrySky.with().playMusic(songInfos, 0)
                adapter.notifyDataSetChanged()
            })
            // Set once when the holder is created; a null titleText leaves the title empty.
            title.text = titleText
        }
    }
}
