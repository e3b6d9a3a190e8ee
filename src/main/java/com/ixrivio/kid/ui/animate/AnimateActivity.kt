/*
 * Plays a series of animated lessons that are grouped in tens, with a group selector and a
 * per-group list shown through AnimateAdapter. getSelectWorks loads the catalogue, flattens every
 * group into one SongInfo playlist for the player, and marks entries the user has not unlocked.
 * Taps from the adapter and the playlist dialog pass through processAnimateClick, which plays the
 * lesson, asks the user to share, or offers VIP. Sharing either sends a web link or a rendered
 * poster image through WeChat. When a lesson is shared to unlock it, the catalogue is reloaded on
 * the next resume.
 */
package com.ixrivio.kid.ui.animate

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import com.ixrivio.kid.APP
import com.ixrivio.kid.R
import com.ixrivio.kid.core.NormalObserver
import com.ixrivio.kid.core.ioMain
import com.ixrivio.kid.model.AnimateItemModel
import com.ixrivio.kid.model.AnimateModel
import com.ixrivio.kid.model.AnthHologyItemModel
import com.ixrivio.kid.model.BaseLessonModel
import com.ixrivio.kid.model.BaseShareInfoModel
import com.ixrivio.kid.model.ShareResp
import com.ixrivio.kid.service.ChildRearingService
import com.ixrivio.kid.ui.BaseActivity
import com.ixrivio.kid.ui.H5Activity
import com.ixrivio.kid.ui.MusicPlayingListFragment
import com.ixrivio.kid.utilities.JZMediaExo
import com.ixrivio.kid.widgets.ListVideoPlayer
import com.ixrivio.kid.widgets.OnAnimateLessonListener
import com.ixrivio.kid.widgets.ProgressLoading
import com.ixrivio.kid.widgets.player.BaboJzvd
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.luck.picture.lib.tools.ToastUtils
import cn.jzvd.Jzvd
import com.lzx.starrysky.provider.SongInfo
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.ShareAction
import com.umeng.socialize.shareboard.ShareBoardConfig

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_animate.*

/**
 *
 * 动画播放
 */
class AnimateActivity : BaseActivity()
{
    // The first callback switches the shown group. The second records the tapped lesson and
    // applies the access rules in processAnimateClick. The third shares the current lesson as a
    // poster.
    val adapter = AnimateAdapter({
        parentPosition = it.position
        setAnimateListData(it.position)

    }, { position, model ->

        childPlayPosition = position
        currentModel = model
        processAnimateClick(model)
    }, {
        // needRefresh is false, so sharing from the list never triggers a reload on resume. The id
        // comes from currentModel, the lesson last tapped or played.
        getShareInfo(currentModel!!.id, false, false)
    })

    // Holds the lesson last tapped or played, or the first lesson right after loading. The toolbar
    // share button and the adapter's share callback read its id.
    var currentModel: AnimateItemModel? = null

    private val listFragment by lazy { MusicPlayingListFragment() }

    private val loading by lazy { ProgressLoading(this) }

    var animateModel: AnimateModel? = null
    var lessonModel: BaseLessonModel? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_animate)
        initView()
        getSelectWorks()
    }

    // Wires the list, toolbar, ad image, player callbacks and playlist dialog; it runs once from
    // onCreate, before any data is loaded.
    private fun initView()
    {
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        player.setHideTopContainer(true)
        toolbar.leftImageView.setOnClickListener {
            onBackPressed()
        }

        // Does nothing until getSelectWorks has set currentModel. It shares as a link, and with
        // the default needRefresh it causes no reload, because the link path never sets
        // clickShare.
        toolbar.rightImageView.setOnClickListener {
            if (currentModel != null)
                getShareInfo(currentModel!!.id, true)
        }

        // Opens the parenting-class page in H5Activity with a fixed title.
        ivAd.setOnClickListener {
            H5Activity.start(
                    this,
                    "https://mbt.kidapp.example//#/SinglePage?id=2",
                    "小星星亲子课堂"
            )
        }

        player.setPlayerListener(object : ListVideoPlayer.OnPlayerListener
        {
            override fun onListClick()
            {
                // The dialog gets every SongInfo in the player's URL map, in the order of the
                // map's values. The cast expects those values to be SongInfo, which is how setUp
                // filled them in getSelectWorks.
                listFragment.show(
                        supportFragmentManager,
                        "dialog",
                        player.jzDataSource.urlsMap.values.toList() as List<SongInfo>
                )
            }

            // Only while the Lelink layout is visible and at least one connection exists: local
            // playback pauses and the current song is sent to the connected device instead.
            override fun onPlaying()
            {
                if (player.lelinkLayout.visibility == View.VISIBLE)
                {
                    if (APP.mLelinkHelper.connectInfos.isNotEmpty())
                    {

                        val song = player.jzDataSource.getCurrentUrl() as SongInfo
                        player.pauseVideo()
                        APP.mLelinkHelper.playNetMedia(song, 102, null)


                    }
                }
            }

            override fun onLeLink()
            {
                player.lelink(supportFragmentManager)
            }

        })

        listFragment.clickListener = {
            // The clicked index is the player index in the whole list; the song it picks carries
            // its group and in-group index.
            player.changeUrl(it, 0)
            val song = player.jzDataSource.getCurrentUrl() as SongInfo
            childPlayPosition = song.albumPlayCount
            adapter.clickItemModel = lessons!![song.albumSongCount][song.albumPlayCount]
            adapter.notifyDataSetChanged()
        }
        // Lets the dialog ask for the songId of the song now playing.
        listFragment.positionListener = {
            (player.jzDataSource.getCurrentUrl() as SongInfo).songId
        }
        player.setOnAnimateLessonListener(object : OnAnimateLessonListener
        {
            // Runs after the player fetches a lesson's detail. On success it syncs currentModel,
            // the highlight and the shown group with the song the player switched to, then
            // restarts the ad timers.
            override fun onAnimateLessonDetail(
                songInfo: SongInfo,
                lesson: BaseLessonModel?,
                success: Boolean
            )
            {

                if (success)
                {
                    showAd = true
                    lessonModel = lesson
                    // albumSongCount holds the group index and albumPlayCount the index inside the
                    // group, as assigned in getSelectWorks.
                    currentModel = lessons!![songInfo.albumSongCount][songInfo.albumPlayCount]
                    adapter.clickItemModel = currentModel!!
                    adapter.setAnimateModel(animateModel, lessonModel?.lesson)
                    // Autoplay or the playlist can move into another group, so the list is swapped
                    // to that group and scrolled back to its top.
                    if (songInfo.albumSongCount != parentPosition)
                    {
                        parentPosition = songInfo.albumSongCount
                        setAnimateListData(parentPosition)
                        recycler.smoothScrollToPosition(0)
                    }
                    llContent.visibility = View.VISIBLE

                    // Drops pending ad show and hide posts from the previous lesson so they cannot
                    // fire during this one.
                    handler.removeCallbacksAndMessages(null)

                    if (ivAd != null) ivAd.visibility = View.GONE
                    lessonModel?.apply {
                        // ad_start and ad_end are treated as seconds. For example, with ad_start 5
                        // and ad_end 8 the ad appears 6 s after this point and hides 4 s later.
                        // Equal values show no ad.
                        val adStart = this.lesson.json_config_obj.ad_start
                        val adEnd = this.lesson.json_config_obj.ad_end
                        if (adStart != adEnd)
                        {
                            handler.postDelayed({
                                if (ivAd != null) ivAd.visibility = View.VISIBLE
                                handler.postDelayed({
                                    if (ivAd != null) ivAd.visibility = View.GONE
                                }, (1000 * (adEnd - adStart + 1).toLong()))
                            }, (1000 * (adStart + 1).toLong()))
                        }
                    }


                } else
                {
                    ToastUtils.s(this@AnimateActivity, "网络错误，请重新进入该页面")
                }
            }


        })
    }

    // is_free 1 always plays. For 2, it plays for members or once share_unlock is positive;
    // otherwise the user is asked to share. For 3, a member with share_unlock plays, a member
    // without it must share, and a non-member gets the VIP dialog. Any other value does nothing.
    // changeUrl receives the encoded position set in getSelectWorks.
    private fun processAnimateClick(model: AnimateItemModel)
    {
        if (model.is_free == 1)
        {
            player.changeUrl(model.position, 0)
        } else if (model.is_free == 2)
        {
            if (animateModel!!.user_info.member_status == 1 || model.share_unlock > 0)
            {
                player.changeUrl(model.position, 0)
            } else
            {
                //分享后解锁
                getShareInfo(model.id, false)
            }
        } else if (model.is_free == 3)
        {
            if (animateModel!!.user_info.member_status == 1)
            {
                if (model.share_unlock > 0)
                {
                    player.changeUrl(model.position, 0)
                } else
                {
                    //会员分享解锁
                    getShareInfo(model.id, false)
                }
            } else
            {
                showShareDialog(model)
            }
        }
    }

    // Cancel only closes the dialog, and "成为VIP" opens the member page in H5Activity.
    private fun showShareDialog(model: AnimateItemModel)
    {

        AlertDialog.Builder(this)
                .setMessage("此内容仅对VIP开放")
                .setNegativeButton("取消") { dialog, which ->
                    dialog.dismiss()
                }
                .setPositiveButton("成为VIP") { dialog, which ->
                    dialog.dismiss()
                    H5Activity.start(this,
                            "https://mb.kidapp.example/#/member/index",
                            "")
                }
                .show()
    }


    // Set when a share is meant to unlock a lesson; onResume clears it and reloads the catalogue
    // so share_unlock values and the locks are fresh.
    var clickShare = false

    // isShareUrl picks a link share over a poster share. needRefresh only matters for posters: it
    // sets clickShare so the catalogue reloads after the user returns. A failed request shows a
    // toast and shares nothing.
    private fun getShareInfo(lessonId: Int, isShareUrl: Boolean, needRefresh: Boolean = true)
    {
        ChildRearingService.getShareInfo(lessonId)
                .compose(ioMain(this))
                .subscribe(object : NormalObserver<BaseShareInfoModel>(loading)
                {
                    override fun onSuccess(
                        data: BaseShareInfoModel?,
                        code: Int,
                        msg: String?,
                        tag: Any?
                    )
                    {
                        if (data != null)
                        {
                            if (isShareUrl)
                            {
                                shareUrl(data)
                            } else
                            {
                                if (needRefresh)
                                {
                                    clickShare = true
                                }
                                // Both unlock requests from processAnimateClick and the adapter's
                                // share button come here.
                                createShareBitmap(data)
                            }
                        }

                        Log.e("Animate", "onSuccess" + data?.share_link)
                    }

                    override fun onFailure(
                        data: BaseShareInfoModel?,
                        code: Int,
                        msg: String?,
                        tag: Any?
                    )
                    {
                        Log.e("Animate", "onFailure")
                        ToastUtils.s(this@AnimateActivity, "获取分享数据出错，请重试")
                    }

                })
    }

    fun createShareBitmap(data: BaseShareInfoModel)
    {
        // The poster is built from the lesson's share image, the user's nickname and data.code.
        // sharePoster runs once Glide reports success or failure, so the board opens even when the
        // image fails.
        shareView.setData(ShareResp("", data.lesson.json_config_obj.share_img, data.user_nickname, data.code), object : RequestListener<Drawable>
        {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean
            {
                sharePoster()
                // Returning false leaves Glide to deliver the result to its target as usual.
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean
            {
                // Waits 300 ms after the image is ready before sharePoster captures the view with
                // createBitmap.
                Handler().postDelayed({ sharePoster() }, 300)
                return false
            }

        })

    }

    // Loads the lesson thumbnail as a center-cropped bitmap with 15 px rounded corners, blocking
    // on Glide's get() on an io thread. The result goes to the main thread; a load error shares
    // with no thumbnail.
    fun shareUrl(data: BaseShareInfoModel)
    {
        Observable.create<Bitmap> {

            it.onNext(Glide.with(this)
                    .asBitmap()
                    .apply(RequestOptions().transforms(CenterCrop(), RoundedCorners(15)))
                    .load(data.lesson.thumb)
                    .submit()
                    .get())
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Bitmap> {

                    shareUrl(data, it)
                }, Consumer<Throwable> {
                    shareUrl(data, null)
                })
    }

    // Opens a share board with two buttons. Their keyword picks the WeChat scene: "share_wechat"
    // sends to a chat session, and the other button sends to the timeline.
    private fun shareUrl(data: BaseShareInfoModel, thumbBitmap: Bitmap?)
    {
        val config = ShareBoardConfig()
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE)
        config.setShareboardBackgroundColor(Color.WHITE)
        //设置分享面板的标题
        config.setTitleText("分享此视频您和好友共同免费观看")

        //设置取消按钮文字
        config.setCancelButtonText("取消")

        ShareAction(this)
                .addButton("微信好友",
                        "share_wechat",
                        "ic_share_wechat",
                        "ic_share_wechat")
                .addButton("朋友圈",
                        "share_wechat_circle",
                        "ic_share_wechat_circle",
                        "ic_share_wechat_circle")
                .setShareboardclickCallback { snsPlatform, share_media ->

                    val api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
                    val scene =
                        if (snsPlatform.mKeyword == "share_wechat") SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline

                    // 1.初始化一个WXWebpageObject，填写url
                    val webpage = WXWebpageObject().apply {
                        webpageUrl = data.share_link
                    }
                    // 2.用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
                    val msg = WXMediaMessage(webpage).apply {
                        // The title embeds the sharer's nickname and the description is the lesson
                        // name.
                        title = "${data.user_nickname}请你观看《兔子贝贝》"
                        description = data.lesson.name

                        // The thumbnail is recycled right after setThumbImage, so this bitmap is
                        // used only once per share.
                        thumbBitmap?.let {
                            setThumbImage(it)
                            it.recycle()
                        }
                    }

                    // 3.构建一个Req
                    val req = SendMessageToWX.Req().apply {
                        message = msg
                        this.scene = scene
                    }

                    // 4.向微信发送请求
                    api.sendReq(req)
                }.open(config)
    }

    // Same board as the link share, but it sends the rendered share view as an image. If
    // createBitmap returns null, no request is sent.
    fun sharePoster()
    {
        val config = ShareBoardConfig()
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE)
        config.setShareboardBackgroundColor(Color.WHITE)
        //设置分享面板的标题
        config.setTitleText("分享此视频，您和好友共同免费观看")

        //设置取消按钮文字
        config.setCancelButtonText("取消")

        ShareAction(this)
                .addButton("微信好友",
                        "share_wechat",
                        "ic_share_wechat",
                        "ic_share_wechat")
                .addButton("朋友圈",
                        "share_wechat_circle",
                        "ic_share_wechat_circle",
                        "ic_share_wechat_circle")
                .setShareboardclickCallback { snsPlatform, share_media ->

                    val api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
                    val scene =
                        if (snsPlatform.mKeyword == "share_wechat") SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline

                    shareView.createBitmap()?.also { bitmap ->
                        // 1.初始化一个WXImageObject，并添加图片数据
                        val imgObj = WXImageObject(bitmap)

                        // 2.用 WXImageObject 对象初始化一个 WXMediaMessage 对象
                        val msg = WXMediaMessage().apply {
                            mediaObject = imgObj
                        }
                        // The bitmap is recycled after WXImageObject has been built from it and
                        // before sendReq.
                        bitmap.recycle()

                        // 3.构建一个Req
                        val req = SendMessageToWX.Req().apply {
                            message = msg
                            this.scene = scene
                        }

                        // 4.向微信发送请求
                        api.sendReq(req)
                    }
                }.open(config)
    }


    // parentPosition is the group shown in the list; childPlayPosition is the in-group index of
    // the last tapped or chosen lesson.
    var parentPosition = 0
    var childPlayPosition = 0

    // Also runs from onResume after an unlock share. It rebuilds lessons, the group labels, the
    // list and the playlist from scratch, then returns the player to the first entry.
    private fun getSelectWorks()
    {
        ChildRearingService.getSelectedWorks()
                .compose(ioMain(this))
                .subscribe(object : NormalObserver<AnimateModel>(loading)
                {
                    override fun onSuccess(
                        data: AnimateModel?,
                        code: Int,
                        msg: String?,
                        tag: Any?
                    )
                    {
                        Log.e("Animate", "onSuccess" + data?.total)
                        animateModel = data
                        // On success the response must be non-null with at least one group holding
                        // at least one lesson, because the first lesson is read directly.
                        val result = data!!
                        lessons = result.lessons
                        adapter.clickItemModel = lessons!![0][0]
                        generateAnthHology()
                        setAnimateListData(parentPosition)
                        toolbar.titleTextView.text = result.jpk.name
                        toolbar.rightImageView.visibility = View.VISIBLE

                        val songList = mutableListOf<SongInfo>()

                        // Each lesson's position is set to group × 10 + index, so the fourth
                        // lesson of the third group gets 23. With ten lessons in every earlier
                        // group, as the labels in generateAnthHology assume, this equals the
                        // lesson's index in songList.
                        result.lessons.forEachIndexed { parentPosition, animate ->

                            animate.forEachIndexed { position, lesson ->
                                lesson.position = parentPosition * 10 + position
                                lesson.parentPosition = parentPosition
                                songList.add(SongInfo().apply {
                                    this.type = "4"
                                    this.songId = lesson.id.toString()
                                    this.songName = lesson.name
                                    songCover = lesson.thumb
                                    this.albumSongCount = parentPosition
                                    this.albumPlayCount = position

                                    // Locked entries get language "1111". The lock rules match
                                    // processAnimateClick, except that is_free values other than 2
                                    // and 3 stay unmarked.
                                    if (lesson.is_free == 2)
                                    {
                                        if (animateModel!!.user_info.member_status == 1 || lesson.share_unlock > 0)
                                        {

                                        } else
                                        {
                                            //分享后解锁
                                            language = "1111"
                                        }
                                    } else if (lesson.is_free == 3)
                                    {
                                        if (animateModel!!.user_info.member_status == 1)
                                        {
                                            if (lesson.share_unlock > 0)
                                            {

                                            } else
                                            {
                                                //会员分享解锁
                                                language = "1111"
                                            }
                                        } else
                                        {
                                            //vip后解锁
                                            language = "1111"
                                        }
                                    }
                                })
                            }
                        }

                        currentModel = result.lessons[0][0]
                        // The player receives the whole flattened list, and changeUrl then points
                        // it at entry 0.
                        player.setUp(songList, 0, Jzvd.SCREEN_NORMAL, JZMediaExo::class.java)
                        player.changeUrl(0, 0)
                    }

                    override fun onFailure(
                        data: AnimateModel?,
                        code: Int,
                        msg: String?,
                        tag: Any?
                    )
                    {
                        Log.e("Animate", "onFailure")
                        ToastUtils.s(this@AnimateActivity, "网络错误，请重新进入该页面")
                    }

                })
    }

    // Shows a copy of one group in the adapter. groupIndex must be within lessons, and lessons
    // must already be loaded.
    fun setAnimateListData(groupIndex: Int)
    {
        adapter.setAnimateListData(lessons!![groupIndex].toMutableList(), groupIndex)

    }

    // Groups of lessons as returned by the server; all group and in-group indices used by this
    // class point into it.
    var lessons: List<List<AnimateItemModel>>? = null

    // Builds one range label per group, counting from 1 in tens. Only the last group uses its real
    // size: three groups with four lessons in the last give "1-10", "11-20" and "21-24".
    private fun generateAnthHology()
    {
        val models = mutableListOf<AnthHologyItemModel>()
        lessons!!.apply {
            val size = lessons!!.size
            for (index in 0 until size)
            {
                if (index == size - 1)
                {
                    models.add(
                            AnthHologyItemModel(
                                    index,
                                    "${index * 10 + 1}-${index * 10 + this[index].size}"
                            )
                    )
                } else
                {
                    models.add(AnthHologyItemModel(index, "${index * 10 + 1}-${(index + 1) * 10}"))
                }
            }
        }
        adapter.setAnthHologyData(models)
    }

    // Created on the main thread, so the ad timers run on the UI thread; onDestroy clears them.
    private val handler = Handler()

    var showAd = true

    override fun onBackPressed()
    {
        // When the player consumes the back press, the activity stays open.
        if (BaboJzvd.backPress())
        {
            return
        }
        super.onBackPressed()
    }

    override fun onPause()
    {
        player.pauseVideo()
        super.onPause()
    }

    override fun onDestroy()
    {
        // Releases the players and cancels pending ad posts so none run after the activity is
        // gone.
        BaboJzvd.resetAllVideos()
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onResume()
    {
        super.onResume()
        // The flag is cleared before the reload so each share triggers only one refresh.
        if (clickShare)
        {
            clickShare = false
            //刷新集数信息
            getSelectWorks()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean
    {
        // While the Lelink layout is visible, the volume keys adjust the connected device instead.
        // Returning true consumes the key so the phone's volume stays unchanged.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && player.lelinkLayout.visibility == View.VISIBLE)
        {
            APP.mLelinkHelper.voulumeDown()
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && player.lelinkLayout.visibility == View.VISIBLE)
        {
            APP.mLelinkHelper.voulumeUp()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


}
