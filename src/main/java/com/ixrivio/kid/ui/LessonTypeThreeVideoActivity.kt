/*
 * Hosts a full-screen video lesson player with a horizontal strip of lesson thumbnails, where
 * later lessons stay locked until the earlier ones are started in order. initData fetches the
 * lesson list, turns each lesson into a SongInfo for the player and picks the unlock index. The
 * adapter reads that index and the player's current URL index to draw highlights and locks. The
 * player's prepared and completion callbacks decide auto-advance and reload the list. Playback can
 * be pushed to a remote device through APP.mLelinkHelper whenever the player's lelinkLayout is
 * visible.
 */
package com.ixrivio.kid.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.jzvd.Jzvd
import com.ixrivio.kid.APP
import com.ixrivio.kid.R
import com.ixrivio.kid.core.NormalObserver
import com.ixrivio.kid.core.ioMain
import com.ixrivio.kid.model.LessonTypeThreeLessonResp
import com.ixrivio.kid.model.ThreeLesson
import com.ixrivio.kid.service.ChildRearingService
import com.ixrivio.kid.utilities.JZMediaExo
import com.ixrivio.kid.utilities.createAlert
import com.ixrivio.kid.utilities.setThrottleClickListener
import com.ixrivio.kid.widgets.LessonThreeVideoPlayer
import com.ixrivio.kid.widgets.ListVideoPlayer
import com.ixrivio.kid.widgets.ProgressLoading
import com.ixrivio.kid.widgets.player.BaboJzvd
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lzx.starrysky.provider.SongInfo
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_video_lesson.*

class LessonTypeThreeVideoActivity : BaseActivity() {

    companion object {
        /**
         * Both extras are read back in initData, which falls back to 0 when one is missing.
         */
        fun start(context: Context, jpkId: Int, groupId: Int) {
            val intent = Intent(context, LessonTypeThreeVideoActivity::class.java)
            intent.putExtra("jpkId", jpkId)
            intent.putExtra("groupId", groupId)
            context.startActivity(intent)
        }
    }

    private val listFragment by lazy { MusicPlayingListFragment() }
    private val loading by lazy { ProgressLoading(this) }
    internal var adapter: BaseQuickAdapter<ThreeLesson, BaseViewHolder> =
        object : BaseQuickAdapter<ThreeLesson, BaseViewHolder>(R.layout.item_three_lesson) {
            // Fills one thumbnail cell with the lesson name and a center-cropped cover with
            // corners rounded to a radius of 10.
            override fun convert(helper: BaseViewHolder, item: ThreeLesson) {
                helper.setText(
                    R.id.title, item.name
                )

                Glide.with(this@LessonTypeThreeVideoActivity)
                    .load(item.thumb)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(10)).centerCrop())
                    .into(helper.getView<ImageView>(R.id.image))
            }

            // The highlight and lock state depend on the player and on unlockPosition, so any
            // change to either needs notifyDataSetChanged, as preparedListener does.
            override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                super.onBindViewHolder(holder, position)

                if (position == player.jzDataSource.currentUrlIndex) {
                    holder.getView<View>(R.id.root_view)
                        .setBackgroundResource(R.drawable.bg_lesson_three_selected)
                } else {
                    holder.getView<View>(R.id.root_view)
                        .setBackgroundResource(R.drawable.bg_lesson_three_normal)
                }

                // When unlockPosition is -1, the lock icon keeps whatever visibility the layout or
                // an earlier bind gave it. For example, with unlockPosition = 2, items 3 and later
                // show the lock.
                if (unlockPosition >= 0) {
                    Logger.d("是否显示：${position > unlockPosition}   $unlockPosition")
                    holder.setVisible(R.id.lock, position > unlockPosition)
                }

                // The click handler captures the position from bind time. The lock icon's
                // visibility, not unlockPosition, decides between switching lessons and showing
                // the ordering alert.
                holder.itemView.setOnClickListener {

                    if (position != player.jzDataSource.currentUrlIndex) {
                        val lockView = holder.getView<ImageView>(R.id.lock)
                        if (lockView.visibility == View.INVISIBLE) {
                            // The selected lesson always starts at offset 0.
                            player.changeUrl(position, 0L)
                        } else {
                            this@LessonTypeThreeVideoActivity.createAlert(
                                "请依据课程安排学习，按照顺序解锁课程",
                                DialogInterface.OnClickListener { _, _ -> }
                            ).show()
                        }
                    }
                }

            }
        }
    // Holds the index of the furthest lesson the user may open, or -1 when no lesson qualified.
    // initData sets it.
    var unlockPosition: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title feature must be requested before setContentView, which comes later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_video_lesson)

        player.lessonType = LessonThreeVideoPlayer.THREE_LESSON
        player.setPlayerListener(object : ListVideoPlayer.OnPlayerListener {
            override fun onLeLink() {

            }

            override fun onListClick() {
                @Suppress("UNCHECKED_CAST")
                listFragment.show(
                    supportFragmentManager,
                    "dialog",
                    player.jzDataSource.urlsMap.values.toList() as List<SongInfo>
                )
            }

            // If a remote device is connected and the cast layout is showing, local playback
            // pauses and the current lesson goes to the remote device instead.
            override fun onPlaying() {
                if (player.lelinkLayout.visibility == View.VISIBLE && APP.mLelinkHelper.connectInfos.size > 0) {
                    val songInfo = player.jzDataSource.currentUrl as SongInfo
                    player.pauseVideo()
                    APP.mLelinkHelper.playNetMedia(songInfo, 102, null)
                }
            }

        })
        findViewById<ImageView>(R.id.lelink).setThrottleClickListener(View.OnClickListener {
            player.lelink(supportFragmentManager)
        })

        listFragment.clickListener = {
            player.changeUrl(it, 0)
        }
        // Reports the current lesson's songId, so the list dialog can mark the playing entry.
        listFragment.positionListener = {
            val songInfo = player.jzDataSource.currentUrl as SongInfo
            songInfo.songId
        }
        // Checks the lesson just completed against the next one in the adapter. When both lessons'
        // start_play_history are non-null and empty, an alert is shown, its button reloads the
        // list through initData, and the early return skips the cast shutdown below.
        player.onPlayCompleteListener = setOnPlayCompleteListener@{
            val index = player.jzDataSource.currentUrlIndex
            if (adapter.itemCount > index + 1) {
                val nextItem = adapter.getItem(index + 1)
                //没有可以操作的下一节课
                if (nextItem?.start_play_history != null && nextItem.start_play_history!!.isEmpty()) {
                    val currentItem = adapter.getItem(index)
                    if (currentItem?.start_play_history != null && currentItem.start_play_history!!.isEmpty()) {

                        this@LessonTypeThreeVideoActivity.createAlert(
                            "本节学习完成，下一节已解锁",
                            DialogInterface.OnClickListener { dialog, which ->
                                initData()
                            }
                        ).show()
                        return@setOnPlayCompleteListener
                    }
                }
            }

            // After the last lesson finishes, casting is hidden and stopped.
            if (adapter.itemCount == index + 1 && player.lelinkLayout.visibility == View.VISIBLE) {
                player.lelinkLayout.visibility = View.GONE
                APP.mLelinkHelper.stop()
            }

        }

        // The auto-play flag is only ever set to true here. Example: with the current lesson
        // already watched and the next lesson not yet watched, the flag is set. It is also set
        // when the next lesson already has a history. It is never set on the last lesson.
        player.preparedListener = {

            //准备完成后决定是否自动播放下一节
            val index = player.jzDataSource.currentUrlIndex

            if (adapter.itemCount > index + 1) {
                val nextItem = adapter.getItem(index + 1)
                //没有可以操作的下一节课
                if (nextItem == null || nextItem?.start_play_history == null || nextItem.start_play_history!!.isEmpty()) {
                    val currentItem = adapter.getItem(index)
                    //本节课操作过
                    if (currentItem?.start_play_history != null && !currentItem.start_play_history!!.isEmpty()) {
                        player.isAutoPlayNext = true
                    }
                } else {
                    player.isAutoPlayNext = true
                }
            }

            adapter.notifyDataSetChanged()
        }

        recycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycler.adapter = adapter

        close.setThrottleClickListener(View.OnClickListener {
            finish()
        })

        initData()
    }

    internal fun initData() {

        // With either extra missing, 0 is sent to the service.
        val jpkId = intent.getIntExtra("jpkId", 0)
        val groupId = intent.getIntExtra("groupId", 0)

        ChildRearingService.playLessonThree(jpkId, groupId)
            .compose(ioMain(this))
            .subscribe(object : NormalObserver<LessonTypeThreeLessonResp>(loading) {
                override fun onSuccess(
                    data: LessonTypeThreeLessonResp?,
                    code: Int,
                    msg: String?,
                    tag: Any?
                ) {
                    data?.let {

                        // The index is reset before each load, so a reload after the unlock alert
                        // recomputes it from fresh data.
                        unlockPosition = -1
                        val list = mutableListOf<SongInfo>()
                        it.lesson.forEachIndexed { index, threeLesson ->
                            var songInfo = SongInfo()
                            songInfo.songId = threeLesson.id.toString()
                            // The free flag rides in albumName as a string, since SongInfo is
                            // reused to carry lesson data.
                            songInfo.type = "3"
                            songInfo.albumName = threeLesson.is_free.toString()
                            songInfo.songName = threeLesson.name
                            songInfo.songCover = threeLesson.thumb
                            list.add(songInfo)

                            // A lesson that matches the song currently playing remotely takes the
                            // unlock index, even after an earlier unwatched lesson has set it.
                            // Otherwise the first lesson with an empty history wins. Example:
                            // histories [seen, seen, empty, empty] with no remote song give 2, and
                            // a remote match at 3 would give 3.
                            val playingSong = APP.mLelinkHelper.getPlayingSongInfo()
                            if (playingSong != null && threeLesson.id.toString() == playingSong.songId) {
                                unlockPosition = index
                            } else if (unlockPosition == -1 && threeLesson.start_play_history.isEmpty()) {
                                unlockPosition = index
                            }
                        }
                        adapter.setNewData(it.lesson)

                        // With no unlocked lesson found, playback starts at the first lesson.
                        val index = if (unlockPosition >= 0) unlockPosition else 0
                        var screen = player.screen
                        // A screen of -1 is passed to setUp as Jzvd.SCREEN_NORMAL.
                        if (screen == -1) {
                            screen = Jzvd.SCREEN_NORMAL
                        }
                        // The SongInfo list and the adapter data share the same order, so the
                        // player's URL index matches the adapter position.
                        player.setUp(list, index, screen, JZMediaExo::class.java)

                    }
                }
            })
    }

    override fun onBackPressed() {
        // A true result from BaboJzvd.backPress means the back press was handled, and the activity
        // stays open.
        if (BaboJzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        player.pauseVideo()
        super.onPause()
    }

    override fun onDestroy() {
        // Releases every player instance before the activity goes away.
        BaboJzvd.resetAllVideos()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        // The volume keys control the remote device only while the cast layout is visible.
        // Returning true keeps the system from also changing the local volume.
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                if (player.lelinkLayout.visibility == View.VISIBLE) {
                    APP.mLelinkHelper.voulumeUp()
                    return true
                }
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                if (player.lelinkLayout.visibility == View.VISIBLE) {
                    APP.mLelinkHelper.voulumeDown()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

}
