/*
 * Plays one month of early-education lessons as a video playlist and shows two web tabs for
 * whichever lesson is playing. onCreate wires the player, the playlist dialog and the title bar,
 * then getData fetches the month, turns the allowed lessons into SongInfo items, picks a start
 * index from the casting session or lessonId, and calls player.setUp. Each time an item is
 * prepared, preparedListener rebuilds the tabs for that item's artistId and decides whether to
 * auto-advance. When the month is bought (isBuyLesson), lessons unlock in order through a
 * completion dialog that moves lessonId forward and refetches. Sharing loads ShareResp once,
 * renders it into share_view and sends that bitmap to WeChat as an image.
 */
package com.ixrivio.kid.ui.child_rearing

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.ixrivio.kid.APP
import com.ixrivio.kid.R
import com.ixrivio.kid.controllers.UserManager
import com.ixrivio.kid.core.NormalObserver
import com.ixrivio.kid.core.ioMain
import com.ixrivio.kid.model.EarlyLessonResp
import com.ixrivio.kid.model.ShareResp
import com.ixrivio.kid.service.ChildRearingService
import com.ixrivio.kid.ui.BaseActivity
import com.ixrivio.kid.ui.H5Fragment
import com.ixrivio.kid.ui.MusicPlayingListFragment
import com.ixrivio.kid.utilities.H5Url
import com.ixrivio.kid.utilities.JZMediaExo
import com.ixrivio.kid.utilities.createAlert
import com.ixrivio.kid.utilities.setThrottleClickListener
import com.ixrivio.kid.widgets.GradualLinePagerIndicator
import com.ixrivio.kid.widgets.LessonThreeVideoPlayer
import com.ixrivio.kid.widgets.ListVideoPlayer
import com.ixrivio.kid.widgets.ProgressLoading
import com.ixrivio.kid.widgets.player.BaboJzvd
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import cn.jzvd.Jzvd
import com.lzx.starrysky.provider.SongInfo
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.shareboard.ShareBoardConfig
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener
import kotlinx.android.synthetic.main.activity_lesson_detail.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * The player callbacks share this state: lessonId chooses the start item, isBuyLesson turns on
 * ordered unlocking, and fragments and titles are refilled in place for the tab pager.
 */
class LessonDetailActivity : BaseActivity() {
    /**
     * Compared against each SongInfo.artistId (the lesson id as a string) in getData, and replaced
     * with the next lesson's id when a lesson is unlocked.
     */
    var lessonId = 0
    var month = 0
    /**
     * Backs pagerAdapter; initTab clears it and adds exactly two H5Fragment pages, matching the
     * two entries it adds to titles, since both adapters index the lists by the same position.
     */
    private val fragments = mutableListOf<Fragment>()
    val titles = mutableListOf<String>()

    val loading by lazy {
        ProgressLoading(this)
    }
    private val pagerAdapter = object : FragmentStatePagerAdapter(supportFragmentManager) {

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }

        // POSITION_NONE makes ViewPager drop its cached pages whenever the adapter is notified or
        // reassigned, so after initTab swaps the fragments the pages for the previous lesson are
        // not kept.
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }

    companion object {
        /**
         * Returns without launching when UserManager reports that a login is needed; otherwise the
         * values travel as intent extras read back in onCreate.
         */
        fun start(context: Context, lessonId: Int, month: Int = 0, autoPlayVideo: Boolean = true) {
            if (UserManager.instance.needToLogin(context)) {
                return
            }
            val intent = Intent(context, LessonDetailActivity::class.java)
            intent.putExtra("lessonId", lessonId)
            intent.putExtra("month", month)
            intent.putExtra("autoPlayVideo", autoPlayVideo)
            context.startActivity(intent)
        }
    }

    private val listFragment by lazy {
        MusicPlayingListFragment()
    }

    /**
     * isBuyLesson is taken from has_this_month == 1 on each fetch; unlockPosition is an index into
     * the fetched list and stays -1 when no item matches.
     */
    var isBuyLesson = false
    var unlockPosition = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_lesson_detail)
        titleBar.leftImageView.setThrottleClickListener(View.OnClickListener {
            finish()
        })
        titleBar.rightImageView.setThrottleClickListener(View.OnClickListener {
            getShare()
        })
        // Falls back to 1 when the extra is missing.
        lessonId = intent.getIntExtra("lessonId", 1)
        month = intent.getIntExtra("month", 0)
        player.lessonType = LessonThreeVideoPlayer.EARLY_LESSON
        // Runs for each prepared item with its SongInfo. In a bought month, auto-advance is
        // allowed only if a next item exists and either it or the current item has play history;
        // for example, at index 2 of 5 with both play counts 0 it is false, so playback stops and
        // onPlayCompleteListener can offer the unlock dialog instead.
        player.preparedListener = {
            initTab(it.artistId.toInt())
            if (isBuyLesson) {
                val list = player.jzDataSource.urlsMap.values.toList() as List<SongInfo>
                player.isAutoPlayNext = list.size > player.jzDataSource.currentUrlIndex + 1 && (list[player.jzDataSource.currentUrlIndex + 1].playCount > 0 || list[player.jzDataSource.currentUrlIndex].playCount > 0)
            } else {
                player.isAutoPlayNext = true
            }
        }
        player.playerListener = object : ListVideoPlayer.OnPlayerListener {
            override fun onListClick() {
                // Opens the playlist dialog over the same SongInfo list the player holds; picks
                // come back through clickListener and the current item through positionListener.
                listFragment.show(supportFragmentManager, "dialog", player.jzDataSource.urlsMap.values.toList() as List<SongInfo>)
            }

            override fun onPlaying() {
                val songInfo: SongInfo = player.jzDataSource.currentUrl as SongInfo
                // Moves the casting device to the current item only when the cast overlay is
                // visible, a device is connected and the device is not already playing this
                // songId; the local player is paused so only the device plays.
                if (player.lelinkLayout.visibility == View.VISIBLE && APP.mLelinkHelper.connectInfos.size > 0 && (APP.mLelinkHelper.playingSongInfo?.songId ?: "") != songInfo.songId) {
                    player.pauseVideo()
                    APP.mLelinkHelper.playNetMedia(songInfo, 102, null)
                }
            }

            override fun onLeLink() {
                player.lelink(supportFragmentManager)
            }
        }
        // Example: in a bought month with 4 items, finishing index 1 while items 1 and 2 both have
        // playCount 0 shows the unlock dialog; confirming sets lessonId to item 2's artistId, and
        // getData then starts the refetched list at that item.
        player.onPlayCompleteListener = {
            val list = player.jzDataSource.urlsMap.values.toList() as List<SongInfo>
            // pos is the index of the item that finished, not of the one opened.
            val pos = list.indexOf(it)
            if (isBuyLesson && list.size > pos + 1 && list[pos + 1].playCount == 0 && list[pos].playCount == 0) {
                createAlert(this, "本节学习完成，下一节已解锁", DialogInterface.OnClickListener { dialog, which ->
                    lessonId = list[pos + 1].artistId.toInt()
                    getData()
                }).show()
            } else {
                // In every other case, finishing the last item hides a visible cast overlay and
                // stops the casting session.
                if (list.size == pos + 1) {
                    if (player.lelinkLayout.visibility == View.VISIBLE) {
                        player.lelinkLayout.visibility = View.GONE
                        APP.mLelinkHelper.stop()
                    }
                }
            }
        }
        // Outside a bought month any pick switches the player to that item. In a bought month a
        // pick is refused when neither it nor the item before it has play history, so the user can
        // move at most one step past what has been played; index 0 is never refused.
        listFragment.clickListener = {
            if (!isBuyLesson) {
                player.changeUrl(it, 0)
            } else {
                val list = player.jzDataSource.urlsMap.values.toList() as List<SongInfo>
                if (it > 0 && list[it].playCount == 0 && list[it - 1].playCount == 0) {
                    createAlert(this, "请依据课程安排学习，按照顺序解锁课程", DialogInterface.OnClickListener { dialog, which ->

                    }).show()
                } else {
                    player.changeUrl(it, 0)
                }
            }
        }
        // Supplies the list with the songId of the item the player is on now.
        listFragment.positionListener = {
            (player.jzDataSource.currentUrl as SongInfo).songId
        }
        // Called after every listener is registered, so the callbacks are in place before the
        // fetched list reaches player.setUp.
        getData()
    }

    /**
     * Shows a share board with two custom buttons; on a click, the share_wechat keyword sends to a
     * WeChat chat session and any other keyword to the Moments timeline. The image is a bitmap of
     * share_view, so getShare must already have loaded data into it, and nothing is sent when
     * createBitmap returns null.
     */
    fun share() {
        val shareBoardConfig = ShareBoardConfig()
        shareBoardConfig.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE)
        shareBoardConfig.setShareboardBackgroundColor(Color.WHITE)
        shareBoardConfig.setTitleText("分享")
        ShareAction(this)
            .addButton("微信好友", "share_wechat", "ic_share_wechat", "ic_share_wechat")
            .addButton(
                "朋友圈",
                "share_wechat_circle",
                "ic_share_wechat_circle",
                "ic_share_wechat_circle"
            ).setShareboardclickCallback(object : ShareBoardlistener {

                override fun onclick(snsPlatform: SnsPlatform?, share_media: SHARE_MEDIA?) {
                    val api = WXAPIFactory.createWXAPI(this@LessonDetailActivity, "YOUR_WX_APP_ID")

                    val scene = if (snsPlatform?.mKeyword == "share_wechat") {
                        SendMessageToWX.Req.WXSceneSession
                    } else {
                        SendMessageToWX.Req.WXSceneTimeline
                    }
                    val imageData = share_view.createBitmap()
                    if (imageData != null) {
                        // 初始化 WXImageObject 和 WXMediaMessage 对象
                        val imgObj = WXImageObject(imageData)
                        val msg = WXMediaMessage()
                        msg.mediaObject = imgObj
                        imageData.recycle()
                        // 构造一个Req
                        val req = SendMessageToWX.Req()
                        req.message = msg
                        req.scene = scene

                        api.sendReq(req)
                    }
                }

            }).open(shareBoardConfig)
    }

    /**
     * Fetches share data only while shareResp is null; later taps reuse it and open the board at
     * once. shareResp is set only after share_view has finished loading its image, whether loading
     * failed or succeeded, so a failed request or a null body leaves it null and the next tap
     * fetches again. On success, share() runs 300 ms later through a Handler.
     */
    private fun getShare() {
        if (shareResp == null) {
            loading.showLoading()
            ChildRearingService.share().compose(ioMain()).subscribe(object : NormalObserver<ShareResp>() {
                override fun onSuccess(data: ShareResp?, code: Int, msg: String?, tag: Any?) {
                    if (data != null) {
                        share_view?.setData(data, object : RequestListener<Drawable> {
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                loading.dismiss()
                                shareResp = data
                                share()
                                return false
                            }

                            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                loading.dismiss()
                                shareResp = data
                                Handler().postDelayed(Runnable {
                                    share()
                                }, 300)
                                return false
                            }
                        })
                    } else loading.dismiss()
                }

                override fun onFailure(data: ShareResp?, code: Int, msg: String?, tag: Any?) {
                    super.onFailure(data, code, msg, tag)
                    loading.dismiss()
                }
            })
        } else {
            share()
        }
    }

    /**
     * Requests the month with a first argument of 1 and the month from the intent. A lesson is
     * kept when free is 1, or when free is 2 and has_this_month is 1; for example, in an unbought
     * month a free == 2 lesson is left out of the playlist. Video length is multiplied by 1000
     * into duration, and playCount is the number of complete_play_history entries, which is what
     * the unlock rules in onCreate test.
     */
    fun getData() {
        ChildRearingService.lessonDetailList(1, month)
            .compose(ioMain())
            .subscribe(object : NormalObserver<EarlyLessonResp>(loading) {
                override fun onSuccess(data: EarlyLessonResp?, code: Int, msg: String?, tag: Any?) {
                    if (data != null) {
                        // Reset on every successful fetch so an index from an earlier list is not
                        // reused.
                        unlockPosition = -1
                        val list = mutableListOf<SongInfo>()
                        isBuyLesson = data.has_this_month == 1
                        for (group in data.lesson) {
                            for (lesson in group) {
                                if ((data.has_this_month == 1 && lesson.free == 2) || lesson.free == 1) {
                                    list.add(
                                        SongInfo(
                                            songId = lesson.media_id.toString(),
                                            songName = lesson.name,
                                            artistId = lesson.id.toString(),
                                            free = lesson.free.toString(),
                                            duration = lesson.get_video_info.length * 1000L,
                                            songCover = lesson.thumb,
                                            albumId = lesson.early_course_id.toString(),
                                            playCount = lesson.complete_play_history.size,
                                            month = lesson.month.toString()
                                        )
                                    )
                                }
                            }
                        }
                        // Every item that matches the casting device's current songId, or whose
                        // artistId equals lessonId, overwrites unlockPosition, so the last such
                        // item in list order wins; with no match, playback starts at index 0.
                        var index = 0
                        for (song in list) {
                            if (APP.mLelinkHelper.playingSongInfo != null && song.songId == APP.mLelinkHelper.playingSongInfo!!.songId) {
                                unlockPosition = index
                            } else if (song.artistId == lessonId.toString()) {
                                unlockPosition = index
                            }
                            index++
                        }
                        // Keeps the player's current screen mode across refetches and falls back
                        // to SCREEN_NORMAL when screen is -1.
                        player.setUp(
                            list,
                            if (unlockPosition >= 0) unlockPosition else 0,
                            if (player.screen != -1) player.screen else Jzvd.SCREEN_NORMAL,
                            JZMediaExo::class.java
                        )
                    }
                }
            })
    }

    /**
     * Called from preparedListener on every prepared item, so both web tabs point at the playing
     * lesson by appending its id to the H5Url base addresses. The navigator is rebuilt and the
     * adapter reassigned each time, relying on POSITION_NONE to replace the old pages.
     */
    private fun initTab(lessonId: Int) {
        fragments.clear()
        titles.clear()
        fragments.add(H5Fragment.newInstance(H5Url.H5_LESSON_EARLY + lessonId, "", 1))
        fragments.add(H5Fragment.newInstance(H5Url.H5_TOY + lessonId, "", 1))
        titles.add("精华")
        titles.add("玩具")

        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val simplePagerTitleView = SimplePagerTitleView(this@LessonDetailActivity)
                simplePagerTitleView.normalColor = Color.parseColor("#999999")
                simplePagerTitleView.selectedColor = Color.parseColor("#FFB012")
                simplePagerTitleView.text = titles[index]
                simplePagerTitleView.textSize = 14f
                simplePagerTitleView.setOnClickListener {
                    viewpager.setCurrentItem(index)
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val linePagerIndicator = GradualLinePagerIndicator(context)
                linePagerIndicator.mode = LinePagerIndicator.MODE_EXACTLY
                linePagerIndicator.startInterpolator = AccelerateInterpolator()
                linePagerIndicator.endInterpolator = DecelerateInterpolator(2.0f)
                linePagerIndicator.setColors(Color.parseColor("#FFB012"))
                linePagerIndicator.roundRadius = 2f
                return linePagerIndicator
            }

        }
        // A limit of 2 keeps both tabs alive when switching; adjust mode spreads the titles across
        // the tab bar width.
        viewpager.offscreenPageLimit = 2
        commonNavigator.isAdjustMode = true
        tab.navigator = commonNavigator
        viewpager.adapter = pagerAdapter
        // Binding after both adapters are set lets page swipes and title clicks keep the indicator
        // and pager in step.
        ViewPagerHelper.bind(tab, viewpager)
    }

    override fun onBackPressed() {
        // When BaboJzvd.backPress() reports that it handled the key, the activity stays open; only
        // otherwise does the default back handling run.
        if (BaboJzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        // Pauses playback whenever the activity leaves the foreground.
        player.pauseVideo()
        super.onPause()
    }

    override fun onDestroy() {
        // Resets all BaboJzvd players before the activity is destroyed.
        BaboJzvd.resetAllVideos()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 音量减

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // While the cast overlay is visible, the volume keys go to the casting device and are
            // consumed, so the default key handling does not run; in every other case it does.
            if (player.lelinkLayout.visibility == View.VISIBLE) {
                APP.mLelinkHelper.voulumeDown()
                return true
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (player.lelinkLayout.visibility == View.VISIBLE) {
                APP.mLelinkHelper.voulumeUp()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Caches the share data fetched by getShare so the board opens without another request.
     */
    var shareResp: ShareResp? = null
}
