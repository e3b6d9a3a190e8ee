/*
 * Shows one lesson. It loads the lesson detail for the id in the intent, shows a video, audio or
 * image area by content_type, and fills a sectioned list with info, web content, extra audio and
 * lesson sections. Media URLs are fetched through getMedia only when the user taps, and its
 * callback starts either the video player or StarrySky. Comments load after the detail, because
 * CommentSection reads lessonData, and they reload on a resume that follows a pause. onPause
 * resets all videos, and onDestroy sends jpkLessonDetailQuit for the lesson id.
 */
package com.ixrivio.kid.ui.child_rearing

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd
import com.ixrivio.kid.APP
import com.ixrivio.kid.R
import com.ixrivio.kid.core.NormalObserver
import com.ixrivio.kid.core.PageResWrapper
import com.ixrivio.kid.core.ioMain
import com.ixrivio.kid.model.AlivodResp
import com.ixrivio.kid.model.CommonResp
import com.ixrivio.kid.model.GetAudioInfo
import com.ixrivio.kid.model.JpkLessonDetailResp
import com.ixrivio.kid.service.ChildRearingService
import com.ixrivio.kid.ui.BaseActivity
import com.ixrivio.kid.ui.H5Activity
import com.ixrivio.kid.utilities.setThrottleClickListener
import com.ixrivio.kid.utilities.H5Url
import com.ixrivio.kid.utilities.JZMediaExo
import com.ixrivio.kid.utilities.convertTime
import com.ixrivio.kid.widgets.CustomJZVideoPlayer
import com.ixrivio.kid.widgets.ProgressLoading
import com.ixrivio.kid.widgets.TitleToolbar
import com.ixrivio.kid.widgets.player.BaboJzvd
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

import com.lzx.starrysky.StarrySky
import com.lzx.starrysky.provider.SongInfo

class JpkLessonDetailActivity : BaseActivity() {
    /**
     * Assigned in onCreate before getData runs, because every response callback uses it.
     */
    private lateinit var adapter: SectionedRecyclerViewAdapter
    /**
     * Stays 0 when the extra is missing, and is still sent in every request.
     */
    private var lessonId = 0
    /**
     * Null until the detail arrives, so taps on comment, video or audio do nothing before then.
     */
    var lessonData: JpkLessonDetailResp? = null
    /**
     * Created on first use and shared by the getMedia and getData observers.
     */
    private val loading: ProgressLoading by lazy { ProgressLoading(this) }
    /**
     * Set by onPause and cleared by onResume when it reloads comments.
     */
    var isPause = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jpk_lesson_detail)
        lessonId = intent.getIntExtra("lessonId", 0)
        findViewById<TitleToolbar>(R.id.toolbar).leftImageView.setThrottleClickListener {
            finish()
        }
        findViewById<TextView>(R.id.send_comment).setOnClickListener {
            // A tap before the detail has loaded is ignored.
            lessonData?.let { data ->
                val url =
                    String.format(H5Url.H5_JPK_SEND_COMMENT, data.jpk_id, data.get_content?.jpk_lesson_id)
                H5Activity.start(this, url, "")
            }
        }
        // Each tap fetches the play URL again. The overlay is hidden only once a URL arrives.
        findViewById<View>(R.id.get_url_view).setOnClickListener {
            lessonData?.let { data ->
                getMedia(data.media_id) { url ->
                    findViewById<View>(R.id.get_url_view).visibility = View.GONE
                    // HLS streams play directly, other files go through the caching proxy
                    if (url.contains("m3u8")) {
                        findViewById<CustomJZVideoPlayer>(R.id.video_player).setUp(url,"",Jzvd.SCREEN_NORMAL,JZMediaExo::class.java)
                    }
                    else {
                        APP.getProxy(this).getProxyUrl(url).let { proxy ->
                            findViewById<CustomJZVideoPlayer>(R.id.video_player).setUp(proxy,"",Jzvd.SCREEN_NORMAL,JZMediaExo::class.java)
                        }
                    }
                    // Runs after either setUp branch, so the player already has its URL when it
                    // starts.
                    findViewById<CustomJZVideoPlayer>(R.id.video_player).startVideo()
                }
            }
        }
        // Plays the first play URL of media_id as a single StarrySky song. The album fields come
        // from get_jpk.
        findViewById<LinearLayout>(R.id.audio_view).setOnClickListener {
            lessonData?.let { data ->
                getMedia(data.media_id) { url ->
                    StarrySky.with().playMusicByInfo(SongInfo().apply {
                        songId = data.media_id.toString()
                        songName = data.name
                        albumId = data.get_jpk.id.toString()
                        songCover = data.thumb
                        albumName = data.get_jpk.name
                        songUrl = url
                    })
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        adapter = SectionedRecyclerViewAdapter()
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        // Called last, after the adapter is attached, so the callback can add sections to it.
        getData()
    }

    /**
     * Fetches play info for mediaId and calls block with the first entry's PlayURL. If the
     * response is null or play_info is empty, block is never called and nothing changes on screen.
     * For two entries, only the first URL is used.
     */
    fun getMedia(mediaId: Int,block:(url: String)-> Unit) {
        ChildRearingService.mediaShow(mediaId)
            .compose(ioMain(this))
            .subscribe(object : NormalObserver<AlivodResp>(loading) {
                override fun onSuccess(data: AlivodResp?, code: Int, msg: String?, tag: Any?) {
                    data?.play_info?.firstOrNull()?.let {
                        block(it.PlayURL)
                    }
                }
            })
    }

    private fun getData() {
        ChildRearingService.jpkLessonDetail(lessonId)
            .compose(ioMain(this))
            .subscribe(object : NormalObserver<JpkLessonDetailResp>(loading) {
                override fun onSuccess(
                    data: JpkLessonDetailResp?,
                    code: Int,
                    msg: String?,
                    tag: Any?
                ) {
                    data?.let {
                        lessonData = it
                        // Clears every section, including "comment", so a reload does not
                        // duplicate rows.
                        adapter.removeAllSections()
                        // 1 shows the video area, 2 the audio row and 3 the image. Any other value
                        // leaves all three hidden. Views are only made visible here, never hidden
                        // again.
                        if (it.content_type == 1) {
                            findViewById<FrameLayout>(R.id.video_view).visibility = View.VISIBLE
                            // Only the thumbnail is loaded now. The video URL is fetched when
                            // get_url_view is tapped.
                            Glide.with(findViewById<CustomJZVideoPlayer>(R.id.video_player).thumbImageView)
                                .load(it.thumb).apply(RequestOptions().centerCrop())
                                .into(findViewById<CustomJZVideoPlayer>(R.id.video_player).thumbImageView)
                        } else if (it.content_type == 2) {
                            findViewById<LinearLayout>(R.id.audio_view).visibility = View.VISIBLE
                            // Falls back to convertTime(0) when get_media is null.
                            findViewById<TextView>(R.id.audio_time).text =
                                convertTime(it.get_media?.length ?: 0)
                        } else if (it.content_type == 3) {
                            Glide.with(findViewById<ImageView>(R.id.photo_view))
                                .load(it.thumb).apply(RequestOptions().centerCrop())
                                .into(findViewById<ImageView>(R.id.photo_view))
                            findViewById<ImageView>(R.id.photo_view).visibility = View.VISIBLE
                        }
                        // Section order is info, web content, extra audio and then lesson list.
                        // The comment section is appended after them.
                        adapter.addSection(JpkInfoSection(it))
                        // Added only when get_content exists. Its URL is the base string with
                        // jpk_lesson_id appended, so id 12 is added as "12".
                        it.get_content?.let { content ->
                            adapter.addSection(LessonDetailWebSection(H5Url.H5_COURSE_WEB_DETAIL + content.jpk_lesson_id))
                        }
                        val audios = ArrayList<GetAudioInfo>()
                        // Each lesson media becomes one GetAudioInfo, with media.id passed as both
                        // its second and third arguments.
                        it.get_jpk_lesson_media.forEach { media ->
                            audios.add(
                                GetAudioInfo(
                                    media.length,
                                    media.id,
                                    media.id,
                                    media.file_name
                                )
                            )
                        }
                        // With no lesson media, the audio section is left out.
                        if (audios.isNotEmpty()) {
                            adapter.addSection(
                                LessonDetailAudioSection(
                                    lessonId,
                                    audios,
                                    it.thumb,
                                    it.get_jpk.name,
                                    it.name,
                                    "附加音频"
                                )
                            )
                        }
                        adapter.addSection(JpkLessonSection(this@JpkLessonDetailActivity, it))
                        // One refresh after all sections are in place.
                        adapter.notifyDataSetChanged()
                        // Started only after lessonData is set, because getCommentListData
                        // dereferences it with !!.
                        getCommentListData()
                    }
                }
            })
    }

    /**
     * Replaces only the section tagged "comment", so the sections from getData stay. No loading
     * widget is passed here.
     */
    private fun getCommentListData() {
        ChildRearingService.findComment(main_id = lessonId)
            .compose(ioMain(this))
            .subscribe(object : NormalObserver<PageResWrapper<CommentListResp>>() {
                override fun onSuccess(
                    data: PageResWrapper<CommentListResp>?,
                    code: Int,
                    msg: String?,
                    tag: Any?
                ) {
                    data?.let {
                        // Removed first so that a reload replaces it. When the new page is empty,
                        // the section stays removed.
                        adapter.removeSection("comment")
                        if (it.data.isNotEmpty()) {
                            // Added last, so it appears below the lesson list section.
                            adapter.addSection(
                                "comment",
                                CommentSection(
                                    this@JpkLessonDetailActivity,
                                    it.data,
                                    lessonData!!.jpk_id,
                                    lessonId,
                                )
                            )
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Skipped on the first resume, since getData already loads the comments, and until the
        // lesson detail has loaded, since getData then loads them. After a pause, such as a visit
        // to the comment page, the list is reloaded.
        if (isPause && lessonData != null) {
            // Cleared so that a later resume without a pause does not reload again.
            isPause=false
            getCommentListData()
        }
    }

    override fun onBackPressed() {
        // When BaboJzvd.backPress() returns true, the back press stops here and the activity stays
        // open.
        if (BaboJzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Marks that comments should reload on the next resume.
        isPause=true
        // Stops video playback whenever the screen leaves the foreground.
        BaboJzvd.resetAllVideos()
    }

    override fun onDestroy() {
        // Not bound to this screen's lifecycle, which ends in super.onDestroy() and would cancel
        // the call. The response is ignored.
        ChildRearingService.jpkLessonDetailQuit(lessonId)
            .compose(ioMain())
            .subscribe(object : NormalObserver<CommonResp>() {
                override fun onSuccess(
                    data: CommonResp?,
                    code: Int,
                    msg: String?,
                    tag: Any?
                ) {
                }
            })
        super.onDestroy()
    }

    companion object {
        /**
         * The "lessonId" key must match the one read in onCreate, or the lesson id falls back to
         * 0.
         */
        fun start(lessonId: Int, context: Context) {
            val intent = Intent(context, JpkLessonDetailActivity::class.java)
            intent.putExtra("lessonId", lessonId)
            context.startActivity(intent)
        }
    }
}
