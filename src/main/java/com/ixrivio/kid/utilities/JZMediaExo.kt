package com.ixrivio.kid.utilities

import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.Surface
import cn.jzvd.JZMediaSystem
import cn.jzvd.Jzvd
import com.ixrivio.kid.core.NormalObserver
import com.ixrivio.kid.model.BaseLessonModel
import com.ixrivio.kid.model.LessonTypeThreeLessonDetailResp
import com.ixrivio.kid.service.ChildRearingService
import com.ixrivio.kid.service.RequestMusicUrlValid
import com.ixrivio.kid.widgets.ListVideoPlayer
import com.lzx.starrysky.delayaction.Valid
import com.lzx.starrysky.provider.SongInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * JiaoZi media that plays through Android's MediaPlayer, as JZMediaSystem does. An item is a plain
 * URL, or a SongInfo (ListVideoPlayer) whose stream is looked up first:
 * - type "4" (animation lesson, songId = lesson id): the lesson detail, on every play, since the
 *   player's OnAnimateLessonListener gets it;
 * - type "3" (lesson, songId = lesson id): playJpkLesson, whose media_id goes to trackNumber for
 *   LessonThreeVideoPlayer's startPlay;
 * - others (songId = media id): songUrl when set, else APP.urlMap, else mediaShow.
 * The address found is kept in songUrl, which casting reads.
 */
class JZMediaExo(jzvd: Jzvd) : JZMediaSystem(jzvd) {

    override fun prepare() {
        val item = jzvd.jzDataSource.currentUrl
        if (item !is SongInfo) {
            play(item.toString())
        } else if (item.type == "4") {
            ChildRearingService.getLessonDetail(item.songId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NormalObserver<BaseLessonModel>() {
                    override fun onSuccess(data: BaseLessonModel?, code: Int, msg: String?, tag: Any?) {
                        (jzvd as? ListVideoPlayer)?.onAnimateLessonListener?.onAnimateLessonDetail(item, data, true)
                        resolved(item, data?.lesson?.get_media?.ali_vod_info?.playInfo?.PlayInfoList?.PlayInfo?.firstOrNull()?.PlayURL)
                    }

                    override fun onFailure(data: BaseLessonModel?, code: Int, msg: String?, tag: Any?) {
                        (jzvd as? ListVideoPlayer)?.onAnimateLessonListener?.onAnimateLessonDetail(item, null, false)
                    }
                })
        } else if (item.type == "3" && item.songUrl.isEmpty()) {
            ChildRearingService.playJpkLesson(item.songId.toInt())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NormalObserver<LessonTypeThreeLessonDetailResp>() {
                    override fun onSuccess(data: LessonTypeThreeLessonDetailResp?, code: Int, msg: String?, tag: Any?) {
                        val lesson = data?.play_lesson ?: return
                        item.trackNumber = lesson.media_id
                        resolved(item, lesson.get_media.ali_vod_info.playInfo.PlayInfoList.PlayInfo.firstOrNull()?.PlayURL)
                    }
                })
        } else {
            // The music player's lookup: songUrl when set, else APP.urlMap, else mediaShow.
            RequestMusicUrlValid().doValid(item, object : Valid.ValidCallback {
                override fun finishValid() = resolved(item, item.songUrl)

                override fun doActionDirect() = play(item.songUrl)
            })
        }
    }

    /**
     * Keeps [url] in the song and plays it, unless the player moved on or was reset meanwhile.
     */
    private fun resolved(song: SongInfo, url: String?) {
        if (url.isNullOrEmpty()) return
        song.songUrl = url
        if (jzvd.jzDataSource.currentUrl === song && jzvd.mediaInterface === this &&
            (jzvd.state == Jzvd.STATE_PREPARING || jzvd.state == Jzvd.STATE_PREPARING_CHANGING_URL)
        ) {
            play(url)
        }
    }

    private fun play(url: String) {
        release()
        mMediaHandlerThread = HandlerThread("JZVD").apply { start() }
        mMediaHandler = Handler(mMediaHandlerThread.looper)
        handler = Handler(Looper.getMainLooper())
        // changeUrl releases the saved surface, while the texture view still holds it.
        if (SAVED_SURFACE == null) SAVED_SURFACE = jzvd.textureView?.surfaceTexture
        val context = jzvd.context.applicationContext
        val headers = jzvd.jzDataSource.headerMap
        val looping = jzvd.jzDataSource.looping
        mMediaHandler.post {
            try {
                val player = MediaPlayer()
                mediaPlayer = player
                player.isLooping = looping
                player.setOnPreparedListener(this)
                player.setOnCompletionListener(this)
                player.setOnBufferingUpdateListener(this)
                player.setScreenOnWhilePlaying(true)
                player.setOnSeekCompleteListener(this)
                player.setOnErrorListener(this)
                player.setOnInfoListener(this)
                player.setOnVideoSizeChangedListener(this)
                player.setDataSource(context, Uri.parse(url), headers)
                player.prepareAsync()
                SAVED_SURFACE?.let { player.setSurface(Surface(it)) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // release() drops mediaPlayer at once, so a start or pause still queued on the media thread
    // finds none when the screen is left meanwhile.
    override fun start() {
        mMediaHandler.post { mediaPlayer?.start() }
    }

    override fun pause() {
        mMediaHandler.post { mediaPlayer?.pause() }
    }

    // changeUrl right after setUp comes before any MediaPlayer exists.
    override fun setSurface(surface: Surface?) {
        mediaPlayer?.setSurface(surface)
    }
}
