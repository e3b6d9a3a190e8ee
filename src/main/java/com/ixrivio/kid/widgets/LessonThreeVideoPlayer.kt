/*
 * A list video player that records lesson playback on a server. When an item is prepared it calls
 * startPlay and stores the returned record id and start times on the current SongInfo; when the
 * item finishes it reads those values back to send completePlay with listened and total seconds.
 * lessonType picks the argument set for both calls, and also sets the rounded corners, the
 * playlist and cast buttons, and the orientation restored on leaving fullscreen. Nullable listener
 * fields let the host react to preparation, URL changes and server-confirmed completion.
 */
package com.ixrivio.kid.widgets

import android.content.Context
import android.content.pm.ActivityInfo
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.jzvd.JZUtils
import com.ixrivio.kid.APP
import com.ixrivio.kid.R
import com.ixrivio.kid.core.NormalObserver
import com.ixrivio.kid.model.CommonResp
import com.ixrivio.kid.model.StartPlayResp
import com.ixrivio.kid.service.ChildRearingService
import com.ixrivio.kid.utilities.Contexts
import com.ixrivio.kid.utilities.TimeUtil
import com.ixrivio.kid.widgets.player.BaboJzvd
import com.lzx.starrysky.provider.SongInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LessonThreeVideoPlayer : ListVideoPlayer {
    var lessonType = THREE_LESSON
    var changeUrlListener: (() -> Unit)? = null
    var isAutoPlayNext = false
    var onPlayCompleteListener:((songInfo: SongInfo)->Unit)? = null
    var preparedListener: ((songInfo: SongInfo) -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.view_lesson_three_jzvd_custom
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun onStatePrepared() {
        // Reset before super.onStatePrepared runs, so that call sees no pending start offset.
        seekToInAdvance = 0
        super.onStatePrepared()

        // The cast throws ClassCastException if the data source holds anything other than a
        // SongInfo.
        val songInfo = jzDataSource.getCurrentUrl() as SongInfo

        preparedListener?.invoke(songInfo)

        // The if/else is an expression, so subscribeOn and subscribe apply to whichever startPlay
        // Observable the branch returns.
        if (lessonType == THREE_LESSON) {
            ChildRearingService.startPlay(
                songInfo.songId.toInt(),
                songInfo.albumName.toInt(),
                songInfo.trackNumber,
                null
            )
        } else {
            ChildRearingService.startPlay(
                songInfo.artistId.toInt(),
                songInfo.free.toInt(),
                songInfo.songId.toInt(),
                songInfo.month.toInt(),
                "early_course_lesson"
            )
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NormalObserver<StartPlayResp>(null, false) {
                override fun onSuccess(
                    data: StartPlayResp?,
                    code: Int,
                    msg: String?,
                    tag: Any?
                ) {
                    // albumId carries the server's play record id, or stays empty if data or id is
                    // null; onStateAutoComplete sends completion only when it is non-empty.
                    songInfo.albumId = data?.id?.toString() ?: ""
                    songInfo.publishTime = TimeUtil.getCurrentTime()
                    // year carries the start time in epoch milliseconds as text, which
                    // onStateAutoComplete subtracts from the current time.
                    songInfo.year = System.currentTimeMillis().toString()
                }

            })
    }

    override fun changeUrl(urlMapIndex: Int, seekToInAdvance: Long) {
        super.changeUrl(urlMapIndex, seekToInAdvance)
        // Invoked after the base class has switched URLs, so the listener sees the new item.
        changeUrlListener?.invoke()
    }

    override fun setScreenFullscreen() {
        super.setScreenFullscreen()
        // Only THREE_LESSON uses the rounded outline; fullscreen drops the clipping so the video
        // fills the screen.
        if (lessonType == THREE_LESSON) {
            setClipToOutline(false)
            outlineProvider = null
        }
    }

    override fun setScreenNormal() {
        super.setScreenNormal()
        if (lessonType == THREE_LESSON) {
            setClipToOutline(true)
            // Restores corners with a 10dp radius, converted to pixels.
            outlineProvider = JzViewOutlineProvider(Contexts.dip(APP.instance(), 10f).toFloat())
        }
    }

    /**
     * The base class consults this to decide whether to advance; it stays false unless the host
     * sets isAutoPlayNext.
     */
    override fun isAutoPlayNextVideo(): Boolean {
        return isAutoPlayNext
    }

    override fun onStateAutoComplete() {
        val songInfo = jzDataSource.getCurrentUrl() as SongInfo
        if (songInfo.albumId.isNotEmpty()) {
            // Falls back to the current time so that toLong gets a number and listenDuration comes
            // out as 0.
            if (songInfo.year.isEmpty()) {
                songInfo.year = System.currentTimeMillis().toString()
            }
            // Integer division truncates: a start at 1,000,000 ms and completion at 1,095,500 ms
            // give 95 seconds.
            val listenDuration =
                (System.currentTimeMillis() - songInfo.year.toLong()) / 1000
            val totalDuration = duration.toLong() / 1000

            if (lessonType == THREE_LESSON) {
                ChildRearingService.completePlay(
                    songInfo.albumId.toInt(),
                    songInfo.publishTime,
                    songInfo.songId.toInt(),
                    listenDuration,
                    totalDuration,
                    songInfo.trackNumber,
                    null
                )
            } else {
                ChildRearingService.completePlay(
                    songInfo.albumId.toInt(),
                    songInfo.publishTime,
                    songInfo.artistId.toInt(),
                    listenDuration,
                    totalDuration,
                    songInfo.songId.toInt(),
                    songInfo.month.toInt(),
                    "early_course_lesson"
                )
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NormalObserver<CommonResp>(null, true) {
                    override fun onSuccess(
                        data: CommonResp?,
                        code: Int,
                        msg: String?,
                        tag: Any?
                    ) {
                        // The completion listener fires only in list repeat mode, and only after
                        // the server accepts completePlay. It gets the item that finished, since
                        // playback may have moved on by then.
                        if(repeatMode == ListVideoPlayer.RepeatMode.REPEAT_MODE_LIST){
                            onPlayCompleteListener?.invoke(songInfo)
                        }
                    }

                })
        }

        // Runs right away, without waiting for the asynchronous completePlay response.
        super.onStateAutoComplete()
    }


    override fun setUp(
        playList: MutableList<SongInfo>?,
        position: Int,
        screen: Int,
        mediaInterfaceClass: Class<*>?
    ) {
        super.setUp(playList, position, screen, mediaInterfaceClass)
        // Only the two known constants change button visibility; any other lessonType leaves the
        // buttons as the layout set them.
        if (lessonType == THREE_LESSON) {
            play_list_btn.visibility = View.GONE
            play_lelink_btn.visibility = View.GONE
        } else if (lessonType == EARLY_LESSON) {
            play_list_btn.visibility = View.VISIBLE
            play_lelink_btn.visibility = View.VISIBLE
        }
    }


    override fun gotoScreenNormal() {
        gobakFullscreenTime = System.currentTimeMillis() //退出全屏的时间
        val vg: ViewGroup =
            JZUtils.scanForActivity(getContext()).getWindow().getDecorView() as ViewGroup
        // The player leaves the window's decor view and goes back into the most recent container
        // on CONTAINER_LIST. That container is emptied first and read with getLast before pop
        // removes it from the stack.
        vg.removeView(this)
        BaboJzvd.CONTAINER_LIST.getLast().removeAllViews()
        BaboJzvd.CONTAINER_LIST.getLast().addView(
            this,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        BaboJzvd.CONTAINER_LIST.pop()
        setScreenNormal()
        // EARLY_LESSON returns to portrait and shows the status bar; every other type goes back to
        // landscape.
        if (lessonType == EARLY_LESSON) {
            JZUtils.showStatusBar(getContext())
            JZUtils.setRequestedOrientation(getContext(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        } else {
            JZUtils.setRequestedOrientation(getContext(), ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        }
        JZUtils.showSystemUI(getContext())
    }

    companion object {
        const val THREE_LESSON = 1//三年级课程
        const val EARLY_LESSON = 2//早教课程
    }
}
