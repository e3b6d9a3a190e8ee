/*
 * Bottom sheet listing the songs passed to show, with a playing icon on the one whose id matches
 * positionListener. The host supplies positionListener, which returns the current song id, and
 * clickListener. clickListener receives the tapped position only when a different song is chosen.
 * The sheet closes on any tap or on the back view. Rows show the duration, plus the album name
 * when it is not empty, and hide the time line when the duration is not positive.
 */
package com.ixrivio.kid.ui

import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixrivio.kid.APP
import com.ixrivio.kid.R
import com.ixrivio.kid.utilities.dip
import com.ixrivio.kid.utilities.formatMusicTime
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lzx.starrysky.provider.SongInfo
import com.orhanobut.logger.Logger

class MusicPlayingListFragment : BottomSheetFragment(APP.instance().dip(320f)) {
    private lateinit var recycler: RecyclerView
    val adapter = object : BaseQuickAdapter<SongInfo, BaseViewHolder>(R.layout.item_music_playing) {
        override fun convert(helper: BaseViewHolder, item: SongInfo) {

            // Runs on every bind, so positionListener is queried per row; with no listener, no row
            // gets the playing icon.
            if (positionListener?.invoke() == item.songId) {
                helper.setImageResource(R.id.img, R.drawable.ic_music_playing)
            } else {
                helper.setImageResource(R.id.img, R.drawable.ic_play_music)
            }

            helper.setText(R.id.name, item.songName)
            if (item.duration > 0) {
                Logger.d(item.duration)
                helper.getView<TextView>(R.id.time).visibility = View.VISIBLE
                if (item.albumName.isNotEmpty()) {
                    helper.setText(R.id.time, "时长 ${formatMusicTime(item.duration)} <<${item.albumName}>>")
                } else {
                    helper.setText(R.id.time, "时长 ${formatMusicTime(item.duration)}")
                }

            } else {
                helper.getView<TextView>(R.id.time).visibility = View.GONE
            }
        }
    }
    var clickListener: ((Int) -> Unit)? = null

    var positionListener: (() -> String)? = null

    override fun initView() {
        rootView.findViewById<View>(R.id.back).setOnClickListener { dismiss() }
        recycler = rootView.findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(requireContext())
        recycler.adapter = adapter
        adapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as SongInfo
            // With no positionListener the id is compared with an empty string, so any song with a
            // non-empty id triggers clickListener.
            if (item.songId != (positionListener?.invoke() ?: "")) {
                clickListener?.invoke(position)
            }
            dismiss()
        }
    }

    fun show(manager: FragmentManager, tag: String?, list: List<SongInfo>) {
        super.show(manager, tag)

        // The adapter is created along with the fragment, so the list can be set right after show.
        adapter.setNewData(list)
    }

    override val layoutResId: Int get() {
        return R.layout.fragment_music_playing_list
    }

}
