/*
 * Opens a lesson player screen that loads a lesson's playlist from ChildRearingService and hands
 * it to the video player as SongInfo items. The "type" extra picks the layout: type 1 pairs the
 * player with a web page fragment, and type 2 builds a sectioned list with one section per group
 * plus a tab strip. Row clicks, tab clicks and scrolling stay in sync through sectionAdapter,
 * mFragmentContainerHelper and the isChangeByTabClick flag. When the player's cast layout is
 * visible, the volume keys and newly started tracks go to APP.mLelinkHelper instead of the local
 * player.
 */
package com.ixrivio.kid.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.ixrivio.kid.APP
import com.ixrivio.kid.R
import com.ixrivio.kid.core.NormalObserver
import com.ixrivio.kid.core.ioMain
import com.ixrivio.kid.model.Group
import com.ixrivio.kid.model.JpkLessonAudioTypeOneResp
import com.ixrivio.kid.model.JpkLessonAudioTypeTwoResp
import com.ixrivio.kid.service.ChildRearingService
import com.ixrivio.kid.ui.child_rearing.JpkMusicSection
import com.ixrivio.kid.utilities.Contexts
import com.ixrivio.kid.utilities.H5Url
import com.ixrivio.kid.utilities.JZMediaExo
import com.ixrivio.kid.widgets.CommonPagerIndicator
import com.ixrivio.kid.widgets.ListVideoPlayer
import com.ixrivio.kid.widgets.ProgressLoading
import com.ixrivio.kid.widgets.player.BaboJzvd
import com.lzx.starrysky.StarrySky
import com.lzx.starrysky.provider.SongInfo
import kotlinx.android.synthetic.main.activity_video.*
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

class LessonTypeTwoVideoActivity : BaseActivity(false) {
    /**
     * Created in initTab and used both by tab clicks and by the scroll listener to mark the
     * selected tab.
     */
    var mFragmentContainerHelper: FragmentContainerHelper? = null
    /**
     * Only created for type 2; for type 1 it stays null, so the safe calls on it do nothing.
     */
    var sectionAdapter: SectionedRecyclerViewAdapter? = null
    /**
     * Set just before a tab-driven scroll so the next onScrolled call does not re-select a tab
     * from the scroll position; that call clears it again.
     */
    var isChangeByTabClick = false
    /**
     * Target adapter position kept so a scroll that could not finish in one step can be continued
     * from onScrollStateChanged.
     */
    private var mIndex = 0
    /**
     * True while a smoothScrollToPosition toward an item below the visible range is still running.
     */
    private var move = false
    private var tabNavigator: CommonNavigator? = null
    private val listFragment by lazy {
        MusicPlayingListFragment()
    }

    private var linearLayoutManager: LinearLayoutManager? = null

    val loading: ProgressLoading by lazy { ProgressLoading(this) }

    companion object {
        /**
         * Extras are read back in onCreate under the same keys; any missing extra is read as 0
         * there.
         */
        fun start(context: Context, type: Int, jpkId: Int, jpkLessonId: Int, groupId: Int) {
            val intent = Intent(context, LessonTypeTwoVideoActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("jpkId", jpkId)
            intent.putExtra("jpkLessonId", jpkLessonId)
            intent.putExtra("groupId", groupId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        // Any type other than 1 or 2 shows neither layout and loads no playlist.
        val type = intent.getIntExtra("type", 0)
        val jpkId = intent.getIntExtra("jpkId", 0)
        val jpkLessonId = intent.getIntExtra("jpkLessonId", 0)
        val groupId = intent.getIntExtra("groupId", 0)
        player.setPlayerListener(object : ListVideoPlayer.OnPlayerListener {
            override fun onLeLink() {
                player.lelink(supportFragmentManager)
            }

            override fun onPlaying() {
                // Redraws the list rows so each section can re-read the current song id through
                // its last lambda.
                sectionAdapter?.notifyDataSetChanged()
                // Local playback is handed over only when the cast layout is showing and the
                // helper holds at least one connection; the local player is paused first so both
                // do not play at once.
                if (player.lelinkLayout.visibility == View.VISIBLE && APP.mLelinkHelper.connectInfos.size > 0) {
                    val songInfo = player.jzDataSource.currentUrl as SongInfo
                    player.pauseVideo()
                    APP.mLelinkHelper.playNetMedia(songInfo, 102, null)
                }
            }

            override fun onListClick() {
                listFragment.show(
                    supportFragmentManager,
                    "dialog",
                    player.jzDataSource.urlsMap.values.toList() as List<SongInfo>
                )
            }
        })

        // The fragment gives back a position in the same flat list the player was set up with, so
        // it is passed straight to changeUrl.
        listFragment.clickListener = {
            player.changeUrl(it, 0)
        }
        // Lets the list fragment find the current track by comparing song ids.
        listFragment.positionListener = {
            val songInfo = player.jzDataSource.currentUrl as SongInfo
            songInfo.songId
        }
        when (type) {
            1 -> {
                ChildRearingService.playLesson(jpkId, jpkLessonId)
                    .compose(ioMain(this))
                    .subscribe(object : NormalObserver<JpkLessonAudioTypeOneResp>(loading) {
                        override fun onSuccess(data: JpkLessonAudioTypeOneResp?, code: Int, msg: String?, tag: Any?) {
                            if (data != null) {
                                toolbar.setTitle(data.lesson.get_jpk.name)
                                // The map below is a lazy sequence, so playIndex is only filled in
                                // while toList() runs, which is before playVideoList reads it.
                                val list = data.play_list.listIterator()
                                var playIndex = 0
                                val songList = list.withIndex().asSequence().map {
                                    // For each item, a match with the song the cast helper is
                                    // playing is checked first, then a match with this lesson's
                                    // id; since later items overwrite earlier ones, the last item
                                    // meeting either test sets the start index.
                                    if (APP.mLelinkHelper.playingSongInfo != null && it.value.media_id.toString() == APP.mLelinkHelper.playingSongInfo.songId) {
                                        playIndex = it.index
                                    } else if (it.value.id == data.lesson.id) {
                                        playIndex = it.index
                                    }
                                    SongInfo().apply {
                                        songId = it.value.media_id.toString()
                                        songName = it.value.name
                                        albumId = it.value.id.toString()
                                        songCover = it.value.thumb
                                        albumName = data.lesson.get_jpk.name
                                        // The media length is multiplied by 1000, so it is treated
                                        // as seconds and stored as milliseconds.
                                        duration = it.value.get_media.length * 1000L
                                    }
                                }.toList()
                                playVideoList(
                                    songList, playIndex
                                )
                            }
                        }
                    })
                typeOneLayout.visibility = View.VISIBLE
                // The page URL carries the same jpk_id and jpk_lesson_id that were used for the
                // playlist request.
                val h5Fragment = H5Fragment.newInstance(
                    H5Url.H5_MUSIC_TYPE_ONE + "?jpk_id=" + jpkId + "&jpk_lesson_id=" + jpkLessonId,
                    "",
                    1
                )
                supportFragmentManager.beginTransaction().replace(R.id.typeOneLayout, h5Fragment).commit()
            }

            2 -> {
                typeTwoLayout.visibility = View.VISIBLE
                linearLayoutManager = LinearLayoutManager(this)
                recycler.layoutManager = linearLayoutManager
                sectionAdapter = SectionedRecyclerViewAdapter()
                recycler.adapter = sectionAdapter
                // The scroll listener keeps the tab strip in step with the first visible row and
                // finishes two-step scrolls started by move().
                recycler.addOnScrollListener(recyclerScrollListener)

                ChildRearingService.playLessonTwo(jpkId)
                    .compose(ioMain(this))
                    .subscribe(object : NormalObserver<JpkLessonAudioTypeTwoResp>(loading) {
                        override fun onSuccess(data: JpkLessonAudioTypeTwoResp?, code: Int, msg: String?, tag: Any?) {
                            if (data != null) {
                                toolbar.setTitleText(data.jpk.name)
                                // Tabs are built from data.group in the same order as the sections
                                // added below, so tab index and section index match.
                                initTab(data.group)
                                var playIndex = 0
                                val songList = mutableListOf<SongInfo>()
                                data.group.forEach { group ->
                                    // The section reports its own row index; the player's index
                                    // counts from the first group.
                                    val first = songList.size
                                    sectionAdapter?.addSection(group.id.toString(), JpkMusicSection(this@LessonTypeTwoVideoActivity, group, {
                                        // Example: with a first group of 3 lessons, row 1 of the
                                        // second group maps to 3 + 1 = 4; tapping the row already
                                        // playing does not restart it.
                                        if (first + it != player.jzDataSource.currentUrlIndex) {
                                            player.changeUrl(first + it, 0)
                                        }

                                    }, {
                                        StarrySky.with().playMusicById(it)
                                    }, {
                                        val songInfo = player.jzDataSource.currentUrl as SongInfo
                                        songInfo.songId
                                    }))
                                    group.lesson.forEachIndexed { index, play ->
                                        val songInfo = SongInfo().apply {
                                            songId = play.media_id.toString()
                                            songName = play.name
                                            description = "《${group.name}》"
                                            albumId = play.id.toString()
                                            songCover = play.thumb
                                            albumName = data.jpk.name
                                            albumId = group.id.toString()
                                            duration = play.get_media.length * 1000L
                                        }
                                        songList.add(songInfo)
                                        // play index is the position in the whole flattened list
                                        if (APP.mLelinkHelper.playingSongInfo != null && play.media_id.toString() == APP.mLelinkHelper.playingSongInfo.songId) {
                                            // A match with the song the cast helper is playing, or
                                            // the first lesson of the group named by the groupId
                                            // extra, sets the start index; a later match in the
                                            // loop replaces an earlier one.
                                            playIndex = songList.indexOf(songInfo)
                                        } else if (group.id == groupId && index == 0) {
                                            playIndex = songList.indexOf(songInfo)
                                        }
                                    }
                                }
                                // Keeps the start index non-negative before it is passed to the
                                // player.
                                if (playIndex < 0) {
                                    playIndex = 0
                                }
                                playVideoList(
                                    songList, playIndex
                                )
                            }
                        }
                    })
            }
        }
        Contexts.setThrottleClickListener(toolbar.leftImageView) {
            finish()
        }
    }

    /**
     * Sets up the player with the whole list so it can move between tracks itself, starting at
     * playIndex.
     */
    private fun playVideoList(
        songList: List<SongInfo>,
        playIndex: Int,
    ) {
        player.setUp(
            songList,
            playIndex,
            Jzvd.SCREEN_NORMAL,
            JZMediaExo::class.java
        )
    }

    override fun onBackPressed() {
        // When BaboJzvd reports the back press as handled, the activity stays open.
        if (BaboJzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Resets the players before the activity is torn down.
        BaboJzvd.resetAllVideos()
        super.onDestroy()
    }

    override fun onPause() {
        // Playback stops whenever the screen leaves the foreground.
        player.pauseVideo()
        super.onPause()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // While the cast layout shows, volume keys adjust the helper's volume; returning true
            // consumes the key so the device volume stays the same.
            if (player.lelinkLayout.visibility == View.VISIBLE) {
                APP.mLelinkHelper.voulumeDown()
                return true
            }
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (player.lelinkLayout.visibility == View.VISIBLE) {
                APP.mLelinkHelper.voulumeUp()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private val recyclerScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Second step of a move to an item that started below the screen: once the scroll
            // state changes, the item is now visible and moveToPosition can align it to the top.
            if (move) {
                move = false
                moveToPosition(mIndex)
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // The tab index is the position of the first visible row's section among the adapter's
            // sections, which were added in group order.
            if (!isChangeByTabClick) {
                var firstPosition = linearLayoutManager?.findFirstVisibleItemPosition() ?: 0
                // findFirstVisibleItemPosition gives RecyclerView.NO_POSITION when nothing is
                // laid out.
                if (firstPosition == RecyclerView.NO_POSITION) {
                    firstPosition = 0
                }
                // getSectionForPosition maps an adapter position, header rows included, to the
                // section that owns it.
                val section = sectionAdapter?.getSectionForPosition(firstPosition) as JpkMusicSection
                mFragmentContainerHelper?.handlePageSelected(
                    sectionAdapter?.copyOfSectionsMap?.values?.indexOf(
                        section
                    )
                        ?: 0, true
                )
            } else {
                isChangeByTabClick = false
            }
        }
    }

    fun move(index: Int) {
        // itemCount counts header and item rows of all sections, so index is an adapter position
        // and not a lesson index; a value outside the range only shows a toast.
        if (index < 0 || index >= (sectionAdapter?.itemCount ?: 0)) {
            Contexts.showLongToast(this, "超出范围了")
            return
        }
        mIndex = index
        // Stops any fling still running so it does not fight the new scroll.
        recycler.stopScroll()
        moveToPosition(index)
    }

    /**
     * Brings adapter position n to the top of the list in one of three ways, depending on where it
     * sits relative to the visible rows.
     */
    private fun moveToPosition(n: Int) {
        val firstItem = linearLayoutManager?.findFirstVisibleItemPosition() ?: 0
        val lastItem = linearLayoutManager?.findLastVisibleItemPosition() ?: 0

        // An item at or above the first visible row: smoothScrollToPosition scrolling upward stops
        // with it at the top.
        if (n <= firstItem) {
            recycler.smoothScrollToPosition(n)
        } else if (n <= lastItem) {
            // Example: visible rows 3 to 8 and n = 5 gives child 2, whose top offset is scrolled
            // away so row 5 ends at the top.
            val top = recycler.getChildAt(n - firstItem).top
            recycler.smoothScrollBy(0, top)
        } else {
            // An item below the screen only scrolls until it appears at the bottom, so move is set
            // and the scroll listener aligns it afterwards.
            recycler.smoothScrollToPosition(n)
            move = true
        }
    }

    /**
     * Builds one tab per group; tapping a tab selects it at once and scrolls the list to that
     * group's section header.
     */
    fun initTab(list: List<Group>) {
        tabNavigator = CommonNavigator(this)
        mFragmentContainerHelper = FragmentContainerHelper()
        tabNavigator?.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return list.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = SimplePagerTitleView(context)
                simplePagerTitleView.text = list[index].name
                simplePagerTitleView.normalColor = Color.BLACK
                simplePagerTitleView.selectedColor = Color.parseColor("#F6AB00")
                simplePagerTitleView.textSize = 14F

                Contexts.setThrottleClickListener(simplePagerTitleView, {
                    mFragmentContainerHelper?.handlePageSelected(index)
                    // Sections were added under the group id as their key, so the same key finds
                    // the header position here; a negative result is skipped.
                    val position = sectionAdapter?.getSectionPosition(list[index].id.toString()) ?: 0
                    // Set before move() so the scroll it causes does not re-select a tab from a
                    // partly scrolled position.
                    isChangeByTabClick = true
                    if (position >= 0) move(position)
                })
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = CommonPagerIndicator(context)
                indicator.indicatorDrawable = ContextCompat.getDrawable(this@LessonTypeTwoVideoActivity, R.drawable.ic_indicator)
                indicator.mode = 2
                indicator.drawableHeight = UIUtil.dip2px(context, 2.0)
                indicator.drawableWidth = UIUtil.dip2px(context, 25.0)
                return indicator
            }
        }
        tabLayout.navigator = tabNavigator

        // Links the helper to the tab strip so handlePageSelected calls from clicks and from
        // scrolling move its selection.
        mFragmentContainerHelper?.attachMagicIndicator(tabLayout)
    }
}
