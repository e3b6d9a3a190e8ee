/*
 * Shows an audio lesson player screen whose playback runs in the shared StarrySky player, so the
 * screen mostly reflects and steers playback that continues outside it. `start` puts the request
 * into the global `APP.musicData` and flags the intent with "newData". `onCreate` reads that data.
 * For type 1 it fetches one lesson's play list and shows an H5 page. For any other type it fetches
 * grouped lessons into a tabbed, sectioned list. Only when "newData" is present are the fetched
 * lessons turned into `SongInfo` items and handed to the player. Player callbacks then drive the
 * play button, the progress timer and the song info. Tab clicks and list scrolling keep each other
 * in step through `isChangeByTabClick` and `move`.
 */
package com.ixrivio.kid.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.SeekBar

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixrivio.kid.APP
import com.ixrivio.kid.R
import com.ixrivio.kid.core.NormalObserver
import com.ixrivio.kid.core.ioMain
import com.ixrivio.kid.model.Group
import com.ixrivio.kid.model.JpkLessonAudioTypeOneResp
import com.ixrivio.kid.model.JpkLessonAudioTypeTwoResp
import com.ixrivio.kid.service.ChildRearingService
import com.ixrivio.kid.ui.child_rearing.JpkMusicSection
import com.ixrivio.kid.utilities.ActivityForeground
import com.ixrivio.kid.utilities.Contexts
import com.ixrivio.kid.utilities.H5Url
import com.ixrivio.kid.widgets.CommonPagerIndicator
import com.ixrivio.kid.widgets.GlideRoundTransform
import com.ixrivio.kid.widgets.ProgressLoading
import com.ixrivio.kid.widgets.player.BaboJzvd
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lzx.starrysky.StarrySky
import com.lzx.starrysky.control.OnPlayerEventListener
import com.lzx.starrysky.provider.SongInfo
import com.lzx.starrysky.utils.TimerTaskManager

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_music.*

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * Receives player events because `onCreate` registers it with StarrySky. `onDestroy` unregisters
 * it.
 */
class MusicActivity : BaseActivity(false) , OnPlayerEventListener{

    /**
     * Created on first use. `onCreate` wires its click and position callbacks before it is ever
     * shown, and `lesson_btn` shows it with the player's current list.
     */
    private val listFragment: MusicPlayingListFragment by lazy {
        MusicPlayingListFragment()
    }
    /**
     * Assigned in `onCreate` after both data requests are subscribed. `updateView` is the first
     * method here that starts it, and the player callbacks start and stop it afterwards.
     */
    private lateinit var mTimerTask: TimerTaskManager
    /**
     * True while the user drags the seek bar, so `updateSeekBar` stops overwriting the thumb
     * position with timer ticks.
     */
    private var isSeekbarChanging: Boolean = false
    /**
     * A `type` of 1 selects the single-lesson layout and any other value the grouped layout.
     * `jpkLessonId` is used only by type 1, and `groupId` only picks the starting song in the
     * grouped layout.
     */
    data class MusicData(val type: Int,val jpkId:Int,val jpkLessonId: Int,val groupId: Int)

    companion object {
        /**
         * Passes the request through the global `APP.musicData` instead of intent extras. The
         * "newData" flag tells `onCreate` to replace the player's list rather than just display
         * it.
         */
        fun start(context: Context, type: Int, jpkId: Int, jpkLessonId: Int, groupId: Int) {
            APP.musicData = MusicData(type, jpkId, jpkLessonId, groupId)
            val intent = Intent(context, MusicActivity::class.java)
            intent.putExtra("newData", true)
            context.startActivity(intent)
        }
    }

    /**
     * Set only in the grouped (non-type-1) layout. It stays null otherwise, so the position
     * lookups below fall back to 0.
     */
    private var linearLayoutManager: LinearLayoutManager? =null
    var sectionAdapter: SectionedRecyclerViewAdapter? = null
    var mFragmentContainerHelper: FragmentContainerHelper? = null
    private var tabNavigator: CommonNavigator? = null
    /**
     * Set by a tab click just before scrolling. The next `onScrolled` call clears it instead of
     * reselecting a tab from the scroll position.
     */
    var isChangeByTabClick = false

    val loading: ProgressLoading by lazy {
        ProgressLoading(this)
    }

    /**
     * Tracks whether the screen is between `onResume` and `onPause`. `onMusicSwitch` needs this to
     * avoid swapping fragments while hidden.
     */
    private var resumed: Boolean = false

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onBuffering() {
    }

    /**
     * Stops any video players, starts the progress timer and refreshes the sections so their rows
     * can re-query the now-playing id.
     */
    override fun onPlayerStart() {
        BaboJzvd.resetAllVideos()
        play_btn.isSelected = true
        mTimerTask.startToUpdateProgress()
        sectionAdapter?.notifyDataSetChanged()
        updateInfo(StarrySky.with().getNowPlayingSongInfo())
    }

    /**
     * Pause, stop, completion and error all reset the play button and halt the progress timer in
     * the same way.
     */
    override fun onPlayerPause() {
        play_btn.isSelected = false
        mTimerTask.stopToUpdateProgress()
    }

    override fun onPlayerStop() {
        play_btn.isSelected = false
        mTimerTask.stopToUpdateProgress()
    }

    /**
     * Only in type 1, and only while visible and resumed, reloads the H5 page for the new song.
     * The song's `albumId` carries the lesson id there, as set in the type 1 branch of `onCreate`.
     */
    override fun onMusicSwitch(songInfo: SongInfo) {
        val musicData = APP.musicData
        if (musicData != null) {
            if (musicData.type == 1 && ActivityForeground.isForeground(this) && resumed) {
                typeOneLayout.visibility = View.VISIBLE
                // `commitAllowingStateLoss` avoids an exception if the callback arrives after the
                // state was saved.
                supportFragmentManager.beginTransaction().replace(
                    R.id.typeOneLayout,
                    H5Fragment.newInstance(
                        H5Url.H5_MUSIC_TYPE_ONE + "?jpk_id=${musicData.jpkId}&jpk_lesson_id=${songInfo.albumId}",
                        "",
                        1
                    )
                ).commitAllowingStateLoss()
            }
        }
    }

    override fun onPlayCompletion(songInfo: SongInfo) {
        play_btn.isSelected = false
        mTimerTask.stopToUpdateProgress()
    }

    override fun onError(errorCode: Int, errorMsg: String) {
        play_btn.isSelected = false
        mTimerTask.stopToUpdateProgress()
    }

    private var move: Boolean = false
    private var mIndex: Int = 0
    /**
     * Rejects targets outside the adapter's item count with a toast. With no adapter the count is
     * 0, so every target is rejected. `mIndex` is kept for the second scroll pass in
     * `onScrollStateChanged`.
     */
    fun move(n: Int) {
        if (n < 0 || n >= (sectionAdapter?.itemCount ?: 0)) {
            Contexts.showLongToast(this, "超出范围了")
            return
        }

        mIndex = n
        recycler.stopScroll()
        moveToPosition(n)
    }

    /**
     * Picks a scroll strategy from the visible range. With rows 5 to 12 visible: a target of 3
     * scrolls until it shows. A target of 8 is child 3, so the list scrolls by that child's top to
     * pin it at the top. A target of 20 first scrolls until it shows, then sets `move` so a second
     * pass pins it.
     */
    private fun moveToPosition(n: Int) {
        val firstItemPos = linearLayoutManager?.findFirstVisibleItemPosition() ?: 0
        val lastItemPos = linearLayoutManager?.findLastVisibleItemPosition() ?: 0

        when {
            n <= firstItemPos -> {
                recycler.smoothScrollToPosition(n)
            }

            n <= lastItemPos -> {
                // Child views are indexed from the first visible row, which is why the offset is
                // subtracted.
                val top = recycler.getChildAt(n - firstItemPos).top
                recycler.smoothScrollBy(0, top)
            }

            else -> {
                recycler.smoothScrollToPosition(n)
                move = true
            }
        }

    }

    /**
     * Keeps the selected tab in step with manual scrolling.
     */
    private val recyclerScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (!isChangeByTabClick) {
                var first = linearLayoutManager?.findFirstVisibleItemPosition() ?: 0
                // findFirstVisibleItemPosition returns NO_POSITION when nothing is laid out.
                // Use 0 instead.
                if (first == RecyclerView.NO_POSITION) first = 0
                // Maps the first visible row to its section. The cast relies on `onCreate` adding
                // only `JpkMusicSection` sections.
                val section = sectionAdapter?.getSectionForPosition(first) as JpkMusicSection
                // The tab index is the section's position among the added sections. Sections and
                // tabs are both built in `data.group` order, so the positions line up.
                mFragmentContainerHelper?.handlePageSelected(sectionAdapter?.copyOfSectionsMap?.values?.indexOf(section) ?: 0, true)
            } else {
                isChangeByTabClick = false
            }
        }

        // Runs the second pass of a far jump once the first scroll changes state. This second pass
        // lands the target in the visible range and pins it to the top.
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (move) {
                move = false
                moveToPosition(mIndex)
            }
        }
    }

    /**
     * Builds one tab per group in list order.
     */
    fun initTab(list: List<Group>) {

        tabNavigator = CommonNavigator(this)
        mFragmentContainerHelper = FragmentContainerHelper()
        tabNavigator?.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = list.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                return SimplePagerTitleView(context).apply {
                    text = list[index].name
                    normalColor = Color.BLACK
                    selectedColor = Color.parseColor("#F6AB00")
                    textSize = 14f
                    Contexts.setThrottleClickListener(this, View.OnClickListener {

                        mFragmentContainerHelper?.handlePageSelected(index)
                        // Looks up the section by the group id string, the same key used in
                        // `addSection`. A negative position means no match, and then no scroll
                        // happens.
                        val sectionPosition = sectionAdapter?.getSectionPosition(list[index].id.toString()) ?: 0
                        isChangeByTabClick = true
                        if (sectionPosition >= 0) move(sectionPosition)
                    })
                }
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return CommonPagerIndicator(context).apply {
                    indicatorDrawable = ContextCompat.getDrawable(this@MusicActivity, R.drawable.ic_indicator)
                    mode = 2
                    drawableHeight = UIUtil.dip2px(context, 2.0)
                    drawableWidth = UIUtil.dip2px(context, 25.0)
                }
            }
        }
        tabLayout.navigator = tabNavigator
        // Attaching lets `handlePageSelected` calls, from clicks or scrolling, move the tab
        // indicator.
        mFragmentContainerHelper?.attachMagicIndicator(tabLayout)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music)
        // A recreated screen keeps what the player already has.
        if (savedInstanceState != null) intent.removeExtra("newData")

        // Registered before any data arrives, so events from playback already in progress update
        // this screen.
        StarrySky.with().addPlayerEventListener(this)

        // Dialog rows play by index into the player's whole list. The position listener reports
        // the now-playing song id for highlighting.
        listFragment.clickListener = {
            StarrySky.with().playMusicByIndex(it)
        }

        listFragment.positionListener = {
            StarrySky.with().getNowPlayingSongId()
        }
        // When `APP.musicData` is null, no data is loaded and only the player controls are wired.
        APP.musicData?.let {
            if (it.type != 1) {
                typeTwoLayout.visibility = View.VISIBLE
                linearLayoutManager = LinearLayoutManager(this)
                recycler.layoutManager = linearLayoutManager
                sectionAdapter = SectionedRecyclerViewAdapter()
                recycler.adapter = sectionAdapter
                recycler.addOnScrollListener(recyclerScrollListener)

                ChildRearingService.playLessonTwo(it.jpkId)
                    .compose(ioMain(this))
                    .subscribe(object : NormalObserver<JpkLessonAudioTypeTwoResp>(loading) {
                        override fun onSuccess(
                            data: JpkLessonAudioTypeTwoResp?,
                            code: Int,
                            message: String?,
                            ext: Any?
                        ) {
                            data?.let {
                                // Tabs are built before sections are added, in the same group
                                // order, so tab `i` matches section `i`.
                                initTab(data.group)
                                val playList = ArrayList<SongInfo>()
                                var newDataIndex = 0

                                for (group in data.group) {
                                    // The section reports its own row index; the player's index
                                    // counts from the first group.
                                    val first = data.group.takeWhile { it !== group }.sumOf { it.lesson.size }
                                    // Example: with groups of 3, 4 and 2 lessons, the third
                                    // group's `first` is 7, so its row 1 plays player index 8. The
                                    // list built below uses the same order, which keeps the
                                    // indexes aligned.
                                    sectionAdapter?.addSection(
                                        group.id.toString(),
                                        JpkMusicSection(
                                            this@MusicActivity,
                                            group,
                                            { StarrySky.with().playMusicByIndex(first + it) },
                                            { StarrySky.with().playMusicById(it) },
                                            { StarrySky.with().getNowPlayingSongId() })
                                    )

                                    if (intent.getBooleanExtra("newData", false)) {
                                        group.lesson.forEachIndexed { index, lesson ->
                                            val songInfo = SongInfo()
                                            songInfo.songId = lesson.media_id.toString()
                                            songInfo.songName = lesson.name
                                            songInfo.description = "《${group.name}》"
                                            songInfo.albumId = lesson.id.toString()
                                            songInfo.songCover = lesson.thumb
                                            songInfo.albumName = data.jpk.name
                                            songInfo.albumId = group.id.toString()
                                            //毫秒
                                            songInfo.duration = lesson.get_media.length * 1000
                                            playList.add(songInfo)
                                            // If a group matches the requested `groupId`, its
                                            // first lesson becomes the starting song. Otherwise
                                            // the start stays at 0.
                                            if (group.id == APP.musicData?.groupId && index == 0) {
                                                newDataIndex = playList.indexOf(songInfo)
                                            }
                                        }
                                    }
                                }

                                if (intent.getBooleanExtra("newData", false)) {
                                    // The whole combined list is replaced at once, and list loop
                                    // (2) is applied to both the player and the label.
                                    StarrySky.with().playMusic(playList, if (newDataIndex >= 0) newDataIndex else 0)
                                    StarrySky.with().setRepeatMode(2)
                                    updateRepeatMode(2)
                                }

                            }
                        }
                    })

            } else {
                // Type 1 fetches the requested lesson along with its play list.
                ChildRearingService.playLesson(it.jpkId, it.jpkLessonId)
                    .compose(ioMain(this))
                    .subscribe(object : NormalObserver<JpkLessonAudioTypeOneResp>(loading) {
                        override fun onSuccess(
                            data: JpkLessonAudioTypeOneResp?,
                            code: Int,
                            message: String?,
                            ext: Any?
                        ) {
                            data?.let {
                                // The title comes from the lesson's jpk. `updateInfo` later
                                // replaces it with the playing song's album name.
                                toolbar.setTitle(data.lesson.get_jpk.name)
                                if (intent.getBooleanExtra("newData", false)) {
                                    val playList = ArrayList<SongInfo>()
                                    var newDataIndex = 0
                                    data.play_list.forEachIndexed { index, play ->

                                        if (play.id == data.lesson.id) newDataIndex = index

                                        val songInfo = SongInfo()
                                        songInfo.songId = play.media_id.toString()
                                        songInfo.songName = play.name
                                        // `onMusicSwitch` reads this id back to build the H5 page
                                        // URL for whichever lesson is playing.
                                        songInfo.albumId = play.id.toString()
                                        songInfo.songCover = play.thumb
                                        songInfo.albumName = data.lesson.get_jpk.name
                                        //毫秒
                                        songInfo.duration = play.get_media.length * 1000
                                        playList.add(songInfo)
                                    }
                                    if (playList.size == data.play_list.size) {
                                        StarrySky.with().playMusic(playList, newDataIndex)
                                        StarrySky.with().setRepeatMode(2)
                                        updateRepeatMode(2)
                                    }


                                }
                            }
                        }
                    })

                // The H5 page for the requested lesson is shown at once, without waiting for the
                // response.
                typeOneLayout.visibility = View.VISIBLE
                supportFragmentManager.beginTransaction().replace(R.id.typeOneLayout, H5Fragment.newInstance(
                    H5Url.H5_MUSIC_TYPE_ONE + "?jpk_id=${it.jpkId}&jpk_lesson_id=${it.jpkLessonId}",
                    "",
                    1
                )).commit()
            }
        }

        // Each timer tick refreshes the seek bar from the player's position.
        mTimerTask = TimerTaskManager()
        mTimerTask.setUpdateProgressTask(Runnable {
            updateSeekBar()
        })

        Contexts.setThrottleClickListener(toolbar.leftImageView, object : View.OnClickListener{
            override fun onClick(v: View) {
                finish()
            }
        })

        next_btn.setOnClickListener { StarrySky.with().skipToNext() }
        prev_btn.setOnClickListener { StarrySky.with().skipToPrevious() }
        fr_btn.setOnClickListener {
            // Progress is in milliseconds because `updateSeekBar` sets `max` to the duration. At
            // 10000, jumping back 15000 gives -5000, which is clamped to 0.
            var seekToPosition: Long = player_progress.progress.toLong() - 15 * 1000
            if (seekToPosition <= 0) {
                seekToPosition = 0
            }
            StarrySky.with().seekTo(seekToPosition)
        }
        ff_btn.setOnClickListener {
            // Near the end, at 170000 with a `max` of 180000, the target of 185000 is clamped to
            // 180000.
            var seekToPosition: Long = player_progress.progress.toLong() + 15 * 1000
            if (seekToPosition >= player_progress.max) {
                seekToPosition = player_progress.max.toLong()
            }
            StarrySky.with().seekTo(seekToPosition)
        }
        play_btn.setOnClickListener {
            // Selected means playing. The state is flipped at once, and the player callbacks set
            // it again when playback actually starts or pauses.
            if (it.isSelected) {
                StarrySky.with().pauseMusic()
            } else {
                StarrySky.with().restoreMusic()
            }
            it.isSelected = !it.isSelected
        }
        lesson_btn.setOnClickListener {
            listFragment.show(supportFragmentManager, "dialog", StarrySky.with().getPlayList())
        }


        // Seeks only when the drag ends, so the player is not sought on every intermediate move.
        player_progress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                isSeekbarChanging = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                isSeekbarChanging = false
                StarrySky.with().seekTo(seekBar.progress.toLong())
            }
        })

        // Toggles between single loop (1) and list loop (2)
        play_mode.setOnClickListener {
            // Any other reported mode gives 0, which `updateRepeatMode` ignores, leaving the label
            // unchanged.
            val mode: Int = when (StarrySky.with().getRepeatMode()) {
                1 -> {
                    StarrySky.with().setRepeatMode(2)
                    2
                }

                2 -> {
                    StarrySky.with().setRepeatMode(1)
                    1
                }

                else -> 0
            }
            updateRepeatMode(mode)
        }
        // Syncs the controls with whatever the player is already doing, which matters when
        // "newData" is absent.
        updateView()
    }

    /**
     * Uses a slide-out-to-bottom exit animation with no enter animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.slide_bottom_out)
    }

    /**
     * Song info and progress are read only when `isIdea()` is false. The timer starts only if
     * playback is already running.
     */
    private fun updateView() {
        play_btn.isSelected = StarrySky.with().isPlaying()
        if (StarrySky.with().isIdea().not()) {
            updateSeekBar()
            updateInfo(StarrySky.with().getNowPlayingSongInfo())
        }
        if (StarrySky.with().isPlaying()) {
            mTimerTask.startToUpdateProgress()
        }
        updateRepeatMode(StarrySky.with().getRepeatMode())
    }

    /**
     * Only modes 1 and 2 change the label and icon. Other values leave the previous state shown.
     */
    fun updateRepeatMode(mode: Int) {
        when (mode) {
            1 -> {
                play_mode.text = "单曲循环"
                play_mode.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.ic_play_loop_one), null, null)
            }

            2 -> {
                play_mode.text = "列表循环"
                play_mode.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    getDrawable(R.drawable.ic_play_loop_playback),
                    null,
                    null
                )
            }
        }
    }

    /**
     * The current cover drawable serves as the placeholder, so the old cover stays visible until
     * the new one loads. A null song clears both texts.
     */
    private fun updateInfo(songInfo: SongInfo?) {
        song_title.text = songInfo?.songName
        song_desc.text = songInfo?.description
        Glide.with(cover).load(songInfo?.songCover).apply(
            RequestOptions()
                .transform(GlideRoundTransform(10))
                .dontAnimate().apply {
                    placeholder(cover.drawable)
                }).into(cover)
        toolbar.setTitleText(songInfo?.albumName)
    }

    /**
     * Unregisters first, so later player events no longer reach this destroyed screen, then drops
     * the timer's task.
     */
    override fun onDestroy() {
        StarrySky.with().removePlayerEventListener(this)
        mTimerTask.removeUpdateProgressTask()
        super.onDestroy()

    }

    /**
     * Sets `max` only when the duration changed, so dragging and the bar's range are not disturbed
     * on every tick.
     */
    private fun updateSeekBar() {
        //最新的播放进度是运行时刻通过 StarrySky.with().getPlayingPosition() 获取的
        val progress: Double = StarrySky.with().getPlayingPosition().toDouble()
        val duration: Double = StarrySky.with().getDuration().toDouble()
        // Both values are truncated to `Int` milliseconds for the SeekBar.
        if (player_progress.max != duration.toInt()) {
            player_progress.max = duration.toInt()
        }
        // While the user is dragging, the thumb follows the finger and the timer's value is
        // skipped.
        if (!isSeekbarChanging) {
            player_progress.progress = progress.toInt()
        }
    }

}
