/*
 * Builds a child-rearing home screen from eight backend requests combined into one model, then
 * lays the results out as sections of a sectioned RecyclerView. getData runs on first creation, on
 * pull-to-refresh, on retry from the load view and on an EventLogin posted through RxBus2, and
 * each successful run rebuilds every section from scratch. Video sections ask getMedia for a play
 * URL on demand; the callback writes the URL back into the section and redraws only the affected
 * item. A scan button opens a QR scanner behind a camera permission and shows the scanned text as
 * a toast.
 */
package com.ixrivio.kid.ui.child_rearing

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrivio.kid.APP
import com.ixrivio.kid.R
import com.ixrivio.kid.controllers.UserManager
import com.ixrivio.kid.core.ApiErrorType
import com.ixrivio.kid.core.ChildRearingListModel
import com.ixrivio.kid.core.LoadView
import com.ixrivio.kid.core.NormalObserver
import com.ixrivio.kid.core.PageResWrapper
import com.ixrivio.kid.core.ResWrapper
import com.ixrivio.kid.core.ioMain
import com.ixrivio.kid.model.AlivodResp
import com.ixrivio.kid.model.Banner
import com.ixrivio.kid.model.ChildRearingPoint
import com.ixrivio.kid.model.ChildRearingTips
import com.ixrivio.kid.model.ExpertPostListResp
import com.ixrivio.kid.model.JpkRecommendListResp
import com.ixrivio.kid.model.MenuResp
import com.ixrivio.kid.model.RecommendLessonResp
import com.ixrivio.kid.model.RecommendMenureListResp
import com.ixrivio.kid.service.ChildRearingService
import com.ixrivio.kid.service.UserService
import com.ixrivio.kid.ui.BaseFragment
import com.ixrivio.kid.ui.H5Fragment
import com.ixrivio.kid.utilities.EventLogin
import com.ixrivio.kid.utilities.getStatusBarHeight
import com.ixrivio.kid.utilities.setThrottleClickListener
import com.ixrivio.kid.utilities.showLongToast
import com.ixrivio.kid.widgets.ProgressLoading
import com.ixrivio.kid.widgets.player.BaboJzvd
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tbruyelle.rxpermissions2.RxPermissions
import com.ttsea.jrxbus2.RxBus2
import com.ttsea.jrxbus2.Subscribe
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import io.github.xudaojie.qrcodelib.CaptureActivity
import io.reactivex.Observable
import io.reactivex.functions.Function8
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class ChildRearingFragment : BaseFragment() {

    private lateinit var recycler: RecyclerView
    lateinit var loadView: LoadView
    lateinit var refreshView: SmartRefreshLayout

    /**
     * Lazy because requireContext only works once the fragment is attached; the instance is handed
     * to NormalObserver in getMedia.
     */
    private val loading by lazy {
        ProgressLoading(requireContext())
    }

    /**
     * Sections added with a string tag ("tips", "menure", "jpks", "expertPost") can be looked up
     * again later by that tag, which the jpk media callback relies on.
     */
    lateinit var sectionAdapter: SectionedRecyclerViewAdapter

    /**
     * Kept as a field so the media callback can reach the section after the URL arrives; it is
     * replaced on every successful load, so a late callback updates whichever section is current.
     */
    var recommendLessonSection: RecommendLessonSection? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_child_rearing, container, false)
        // Paired with unRegister in onDestroy; while registered, onRxBusEvent receives login
        // events.
        RxBus2.getInstance().register(this)

        recycler = view.findViewById(R.id.recycler)
        loadView = view.findViewById(R.id.load_view)
        refreshView = view.findViewById(R.id.refresh)

        // Retry shows the spinner again and reruns the full eight-request load.
        loadView.setOnRetryClickListener(View.OnClickListener {
            loadView.showLoading()
            getData()
        })

        recycler.layoutManager = LinearLayoutManager(requireContext())
        sectionAdapter = SectionedRecyclerViewAdapter()
        recycler.adapter = sectionAdapter

        // Top padding equal to the status bar height keeps the content out from under the status
        // bar.
        view.setPadding(0, getStatusBarHeight(requireContext()), 0, 0)

        refreshView.setOnRefreshListener {
            getData()
        }
        // Load-more is off because all data arrives in one zipped batch with no paging.
        refreshView.setEnableLoadMore(false)

        val scan = view.findViewById<ImageView>(R.id.scan)
        scan.setThrottleClickListener(View.OnClickListener {
            startScanQrCode()
        })
        return view
    }

    private fun startScanQrCode() {
        val rxPermissions = RxPermissions(this)
        // request emits one Boolean for the grant result; when the camera is denied nothing
        // happens.
        rxPermissions
            .request(Manifest.permission.CAMERA)
            .subscribe {
                if (it) {
                    val intent = Intent(requireContext(), CaptureActivity::class.java)
                    // The request code must match the check in onActivityResult.
                    startActivityForResult(intent, H5Fragment.REQUEST_SCAN_QRCODE)
                }
            }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The scanner returns its text under the "result" extra; cancelled scans and other request
        // codes are ignored.
        if (requestCode == H5Fragment.REQUEST_SCAN_QRCODE && resultCode == Activity.RESULT_OK) {
            requireContext().showLongToast(data?.getStringExtra("result"))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        getData()

        // Pull-to-refresh stays off until the first successful load turns it back on, so it cannot
        // overlap the initial request; after a failed first load only the retry button reloads.
        refreshView.setEnableRefresh(false)
        loadView.showLoading()
    }

    private fun getData() {
        getListData()
    }

    private fun getListData() {
        // Guests get a null token for points, tips and menus.
        val token = if (UserManager.getInstance().isLoggedIn()) UserManager.getInstance().token else null
        val banner = ChildRearingService.banner()
        val points = ChildRearingService.point(token)
        val tips = ChildRearingService.tips(token)
        val menus = ChildRearingService.menus(token)
        val recommendLesson = ChildRearingService.recommendJpkLesson()
        // The recipe list needs the baby's id, so baby info is fetched first; on a nonzero
        // errorCode or null data an empty ResWrapper is emitted instead, so zip still receives a
        // value from this source.
        val recommendMenure = UserService.babyInfo(UserManager.getInstance().token).flatMap {
            if (it.errorCode == 0) {
                it.data?.let { data -> ChildRearingService.recommendMenure(children_id = data.id.toString()) }
                    ?: Observable.just(ResWrapper<List<RecommendMenureListResp>>())
            } else {
                Observable.just(ResWrapper<List<RecommendMenureListResp>>())
            }
        }
        // Logged-in users get the token-based recommendation call, guests the tokenless one.
        val recommendAnswer = if (UserManager.getInstance().isLoggedIn()) ChildRearingService.recommendLesson() else ChildRearingService.recommendLessonWithOutToken()
        val expertPost = ChildRearingService.recommendExpertPost()
        // zip waits for one emission from each of the eight sources; if any source errors, the
        // whole load goes to the error handler. Each field is kept only when its errorCode is 0,
        // and the two paged responses are unwrapped to their inner list. For example, points with
        // errorCode 0 and tips with errorCode 5 give a model with points set and tips null, so no
        // tip section is added.
        Observable
            .zip(
                banner,
                points,
                tips,
                recommendAnswer,
                menus,
                recommendLesson,
                recommendMenure,
                expertPost,
                Function8<ResWrapper<List<Banner>>, ResWrapper<List<ChildRearingPoint>>, ResWrapper<List<ChildRearingTips>>, ResWrapper<RecommendLessonResp>, ResWrapper<List<MenuResp>>, ResWrapper<PageResWrapper<JpkRecommendListResp>>, ResWrapper<List<RecommendMenureListResp>>, ResWrapper<PageResWrapper<ExpertPostListResp>>, ChildRearingListModel> { t1, t2, t3, t4, t5, t6, t7, t8 ->
                    ChildRearingListModel(
                        if (t1.errorCode == 0) t1.data else null,
                        if (t2.errorCode == 0) t2.data else null,
                        if (t3.errorCode == 0) t3.data else null,
                        if (t4.errorCode == 0) t4.data else null,
                        if (t5.errorCode == 0) t5.data else null,
                        if (t6.errorCode == 0) t6.data?.data else null,
                        if (t7.errorCode == 0) t7.data else null,
                        if (t8.errorCode == 0) t8.data?.data else null
                    )
                }
            )
            .compose(ioMain(this))
            .subscribe({
                loadView.showContent()
                refreshView.finishRefresh()
                refreshView.setEnableRefresh(true)
                // Clearing first stops a refresh from stacking duplicate sections; the order of
                // addSection calls below is the on-screen order: banner, lesson, tips, recipes,
                // jpk, expert posts, points.
                sectionAdapter.removeAllSections()
                val context = requireContext()
                sectionAdapter.addSection(BannerSection(context, it.banner, it.menu))
                val recommendLesson = it.recommendLesson
                if (recommendLesson != null) {
                    // When the section asks for a video, the fetched URL and autoplay flag are
                    // stored on the section and only its first item is redrawn.
                    recommendLessonSection = RecommendLessonSection(context, recommendLesson, object : RecommendLessonSection.OnListener {
                        override fun onGetMedia(mediaId: Int) {
                            getMedia(mediaId) {
                                recommendLessonSection?.mediaUrl = it
                                recommendLessonSection?.apply {
                                    recommendLessonSection?.isAutoPlay = true
                                    sectionAdapter.notifyItemChangedInSection(this, 0)
                                }
                            }
                        }
                    })
                    sectionAdapter.addSection(recommendLessonSection!!)
                }
                val tipList = it.tips
                if (!tipList.isNullOrEmpty()) {
                    // The tip callback redraws both the header and the items of the "tips"
                    // section.
                    sectionAdapter.addSection("tips", TipSection(context, tipList) {
                        sectionAdapter.notifyHeaderChangedInSection("tips")
                        sectionAdapter.notifyAllItemsChangedInSection("tips")
                    })
                }
                val menure = it.menure
                // Recipe, jpk and expert-post sections also need their APP flag on; an empty list
                // hides them regardless.
                if (!menure.isNullOrEmpty() && APP.isShowRecipe) {
                    sectionAdapter.addSection("menure", MenureSection(context, menure))
                }
                val jpks = it.jpks
                if (!jpks.isNullOrEmpty() && APP.isShowJpk) {
                    sectionAdapter.addSection("jpks", JpkSection(context, jpks, object : JpkSection.OnListener {
                        override fun onGetMedia(mediaId: Int, position: Int) {
                            getMedia(mediaId) {
                                // The section is fetched by tag at callback time, so the URL goes
                                // into whichever JpkSection is installed then, and position
                                // indexes that section's list.
                                val s = sectionAdapter.getSection("jpks") as JpkSection?
                                s?.apply {
                                    val media = list[position].get_media
                                    media?.isAutoPlay = true
                                    media?.url = it
                                    sectionAdapter.notifyItemChangedInSection(this, position)
                                }
                            }
                        }
                    }))
                }
                val expertPost = it.expertPost
                if (!expertPost.isNullOrEmpty() && APP.isShowExpertPost) {
                    sectionAdapter.addSection("expertPost", ExpertPostSection(context, expertPost))
                }
                // Long point lists are cut to their first 14 entries
                val pointList = it.point?.let { if (it.size > 14) it.subList(0, 14) else it }
                if (pointList != null) {
                    sectionAdapter.addSection(PointSection(context, pointList))
                }
                // A full notify follows the section rebuild so the RecyclerView drops all old
                // rows.
                sectionAdapter.notifyDataSetChanged()
            }, {
                // Stops the refresh spinner, then maps known network exceptions to a message; any
                // other error reaches showError with null.
                refreshView.finishRefresh()
                val message = when(it) {
                    is UnknownHostException -> ApiErrorType.NETWORK_NOT_CONNECT.getMessage()
                    is ConnectException -> ApiErrorType.NETWORK_NOT_CONNECT.getMessage()
                    is SocketTimeoutException -> ApiErrorType.CONNECTION_TIMEOUT.getMessage()
                    else -> null
                }
                loadView.showError(message)
            })
    }

    /**
     * Fetches play info for a media id and passes the first entry's PlayURL to listener; if the
     * data, the play_info list or its first entry is missing, listener is never called.
     */
    fun getMedia(media: Int, listener: (url: String) -> Unit) {
        ChildRearingService.mediaShow(media).compose(ioMain(this))
            .subscribe(object : NormalObserver<AlivodResp>(loading) {
                override fun onSuccess(data: AlivodResp?, code: Int, msg: String?, tag: Any?) {
                    data?.apply {
                        play_info?.apply {
                            firstOrNull()?.apply {
                                listener.invoke(PlayURL)
                            }
                        }
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus2.getInstance().unRegister(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            // Stops any playing video when the fragment is hidden, for example during a show/hide
            // switch between tabs.
            BaboJzvd.resetAllVideos()
        }
    }

    /**
     * A login event reloads everything so the token-dependent requests run again with the new
     * token.
     */
    @Subscribe
    fun onRxBusEvent(event: EventLogin) {
        getData()
    }


}
