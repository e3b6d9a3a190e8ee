/*
 * Hosts a bridge WebView that loads the page URL given in the arguments and exposes native
 * features to that page's JavaScript through named handlers. These cover token, login, payment,
 * sharing, gallery upload, QR scanning, location and navigation. Handlers that can answer at once
 * call their CallBackFunction straight away. The others store it in a field, and onActivityResult,
 * an RxBus @Subscribe method, or an upload or location callback answers it later and then nulls
 * the field. onCreateView must bind every view before setWebView registers the handlers, sets up
 * the WebView and loads the URL. Lifecycle and hide/show changes are passed to the page as
 * viewWillAppear and viewDidDisappear calls.
 */
package com.ixrivio.kid.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar

import androidx.fragment.app.FragmentActivity

import cn.jpush.android.api.JPushInterface

import com.alibaba.sdk.android.vod.upload.VODUploadClient
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.ixrivio.kid.R
import com.ixrivio.kid.controllers.ToastManager
import com.ixrivio.kid.controllers.UserManager
import com.ixrivio.kid.core.LoadView
import com.ixrivio.kid.core.ioMain
import com.ixrivio.kid.model.ShareResp
import com.ixrivio.kid.model.UploadImageToWeb
import com.ixrivio.kid.service.ChildRearingService
import com.ixrivio.kid.ui.animate.AnimateActivity
import com.ixrivio.kid.ui.child_rearing.InitiateLessonActivity
import com.ixrivio.kid.ui.child_rearing.JpkLessonDetailActivity
import com.ixrivio.kid.ui.child_rearing.LessonDetailActivity
import com.ixrivio.kid.ui.main.MainActivity
import com.ixrivio.kid.ui.user.SettingActivity
import com.ixrivio.kid.utilities.Common
import com.ixrivio.kid.utilities.Contexts
import com.ixrivio.kid.utilities.EventLogin
import com.ixrivio.kid.utilities.EventPayFailed
import com.ixrivio.kid.utilities.EventPayRefreshOrderStatus
import com.ixrivio.kid.utilities.EventPaySuccess
import com.ixrivio.kid.utilities.EventWeChatShare
import com.ixrivio.kid.utilities.FileUtils
import com.ixrivio.kid.utilities.GlideEngine
import com.ixrivio.kid.utilities.H5Url
import com.ixrivio.kid.utilities.PackageUtil
import com.ixrivio.kid.utilities.PayUtils
import com.ixrivio.kid.utilities.TimeUtil
import com.ixrivio.kid.utilities.upload.MyVODUploadClientImpl
import com.ixrivio.kid.widgets.ProgressLoading
import com.ixrivio.kid.widgets.ShareLessonImageView
import com.ixrivio.kid.widgets.TitleToolbar
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.orhanobut.logger.Logger
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.ttsea.jrxbus2.RxBus2
import com.ttsea.jrxbus2.Subscribe
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMMin
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.ShareBoardConfig

import io.github.xudaojie.qrcodelib.CaptureActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Locale

import org.json.JSONObject

/**
 * It is open, so other screens can extend it; the internal members are shared with the handler and
 * consumer classes constructed with this fragment.
 */
open class H5Fragment : BaseFragment() {

    companion object {
        /**
         * These request codes and the library's PictureConfig.CHOOSE_REQUEST are the keys
         * onActivityResult uses to route each returning result; the four values here differ from
         * one another so no two branches collide.
         */
        private const val REQUEST_SELECT_FILE = 100
        const val REQUEST_SCAN_QRCODE = 200
        const val REQUEST_SCAN_QRCODE_TO_WEB = 400
        const val REQUEST_ROUTER = 300

        /**
         * Builds the fragment with its arguments; hideNav 1 makes initView hide the toolbar, and
         * any other value, including the default 0, keeps it.
         */
        fun newInstance(url: String, title: String, hideNav: Int = 0): H5Fragment {
            val fragment = H5Fragment()
            val args = Bundle()
            args.putString("url", url)
            args.putString("title", title)
            args.putInt("hideNav", hideNav)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Read and cleared only in the REQUEST_SELECT_FILE branch of onActivityResult.
     */
    private var uploadMessage: ValueCallback<Array<Uri>>? = null
    lateinit var contentView: BridgeWebView
    lateinit var pb_loading: ProgressBar
    lateinit var toolbar: TitleToolbar
    lateinit var shareView: ShareLessonImageView
    lateinit var loadView: LoadView
    /**
     * Pending page callbacks, one per kind of request; each is filled when the page asks and
     * nulled once answered, so a second request of the same kind replaces the first before it is
     * answered.
     */
    internal var shareFunction: CallBackFunction? = null
    private var getTokenFunction: CallBackFunction? = null
    private var getImageFunction: CallBackFunction? = null
    internal var getFileFunction: CallBackFunction? = null
    private var payFunction: CallBackFunction? = null
    internal var getVideoFunction: CallBackFunction? = null
    /**
     * Shared spinner for the share fetch, the single-video upload, and uploadVideo when the caller
     * passes no dialog of its own.
     */
    internal val loading: ProgressLoading by lazy { ProgressLoading(requireContext()) }
    /**
     * Used only by multiUpload, so batch uploads don't share a spinner with the other flows.
     */
    private val loadingDialog: ProgressLoading by lazy { ProgressLoading(requireContext()) }
    private var scanQrCodeFunction: CallBackFunction? = null
    /**
     * Recorded in onPageStarted; the retry button and reloadData both reload it, so they repeat
     * whatever page was loading most recently, including pages reached through links.
     */
    private var lastUrl = ""
    /**
     * Set by the chrome client when a title looks like an error page, cleared in onPageStarted,
     * and read in onPageFinished to choose between the content view and the error view.
     */
    private var isError = false
    /**
     * Built lazily from the application context on first access, so the fragment must already be
     * attached when this is first read.
     */
    internal val uploader: VODUploadClient by lazy {
        MyVODUploadClientImpl(requireContext().applicationContext)
    }
    internal var shareResp: ShareResp? = null
    /**
     * Created on the first location request and reused afterwards; onDestroy releases it.
     */
    var mapClient: AMapLocationClient? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_web, container, false)
        // Registers for RxBus before the page can ask for anything, so login, pay and share events
        // can reach the @Subscribe methods below; onDestroy unregisters.
        RxBus2.getInstance().register(this)

        contentView = view.findViewById(R.id.contentView)
        pb_loading = view.findViewById(R.id.pb_loading)
        toolbar = view.findViewById(R.id.toolbar)
        shareView = view.findViewById(R.id.shareView)

        loadView = view.findViewById(R.id.load_view)
        // Retry reloads lastUrl, the last page whose load started, not the URL from the arguments.
        loadView.setOnRetryClickListener {
            contentView.loadUrl(lastUrl)
        }
        initView()
        // Inside MainActivity the loading view is pushed down by the status bar height so it
        // doesn't sit under the bar.
        if (requireActivity() is MainActivity) {
            loadView.setPadding(0, Contexts.getStatusBarHeight(requireContext()), 0, 0)
        }
        return view
    }

    private fun initView() {
        // Only an explicit hideNav of 1 hides the toolbar; missing arguments give null, which is
        // not equal to 1.
        if (arguments?.getInt("hideNav", 0) == 1) {
            toolbar.visibility = View.GONE
        }
        toolbar.setTitleText(arguments?.getString("title"))
        pb_loading.max = 100
        // The close button finishes the whole host activity, while the back arrow goes through
        // onBackPressed, so the host can handle back its own way.
        toolbar.leftCloseView.setOnClickListener { activity?.finish() }
        toolbar.leftImageView.setOnClickListener { activity?.onBackPressed() }


        setWebView()
    }

    /**
     * Registers every JavaScript handler first, then configures the WebView, and loads the page
     * last, so the page cannot call a handler that isn't registered yet.
     */
    private fun setWebView() {

        // The page passes isLogin; "0" means the page needs a token. If needToLogin returns true,
        // the callback waits in getTokenFunction until onRxBusEvent receives EventLogin; otherwise
        // the current token goes back at once.
        contentView.registerHandler("getToken") { data, function ->
            val resp = JSONObject(data)
            if (resp.getString("isLogin") == "0") {
                if (UserManager.getInstance().needToLogin(requireContext())) {
                    getTokenFunction = function
                } else {
                    val token = UserManager.getInstance().token
                    function.onCallBack(JSONObject().put("token", token).toString())
                }
            } else {
                // For any isLogin value other than "0" the page never waits: it gets the token
                // when logged in, or an empty token string when not.
                if (UserManager.getInstance().isLoggedIn()) {
                    val token = UserManager.getInstance().token
                    function.onCallBack(JSONObject().put("token", token).toString())
                }else{
                    function.onCallBack(JSONObject().put("token", "").toString())
                }
            }
        }

        contentView.registerHandler("getJPushId") { data, function ->
            val jpushId = JPushInterface.getRegistrationID(requireContext())
            function.onCallBack(JSONObject().put("jpush_id", jpushId).toString())
        }

        contentView.registerHandler("call") { data, _ ->
            val phone = JSONObject(data).getString("mobile")
            Contexts.callPhone(requireContext(), phone)
        }

        contentView.registerHandler("email") { data, _ ->
            val email = JSONObject(data).getString("email")
            Contexts.copyString(requireContext(), email, "内容已复制到剪贴板")
        }

        contentView.registerHandler("open_WX") { _, _ ->
            Contexts.openWX(requireContext())
        }
        contentView.registerHandler("get_version"){ _, function ->
            function.onCallBack(JSONObject().put("version", PackageUtil.getVersionCode(requireContext())).toString())
        }

        // Named handler objects such as this one get the fragment so they can reach its internal
        // members.
        contentView.registerHandler("setNav", H5SetWebViewToolbarHandler(this))

        contentView.registerHandler("get_image") { data, function ->
            getImageFunction = function

            val count = JSONObject(data).getString("count")
            // A count of "1" gives SINGLE mode, and a count of "3" gives MULTIPLE with at most 3
            // pictures; the result comes back through the CHOOSE_REQUEST branch of
            // onActivityResult.
            val maxCount = count.toInt()

            //处理多选逻辑
            val mode = if (maxCount > 1) {
                PictureConfig.MULTIPLE
            } else {
                PictureConfig.SINGLE
            }
            openGallerySelect(PictureMimeType.ofImage(), mode, maxCount)
        }

        // A single video is picked with the default maximum of 9, which SINGLE mode makes
        // irrelevant; the upload result is answered as vodId in onActivityResult.
        contentView.registerHandler("get_video") { data, function ->
            getVideoFunction = function
            openGallerySelect(PictureMimeType.ofVideo(), PictureConfig.SINGLE)
        }

        contentView.registerHandler("getFileList", GallerySelectHandler(this))

        // Passes an optional method and data back to the calling screen as the activity result.
        // That caller, if it is another H5Fragment, receives them in its REQUEST_ROUTER branch.
        contentView.registerHandler("back") { data, function ->
            try {
                var safeActivity: FragmentActivity? = null
                val resp = JSONObject(data)
                if (resp.has("method")) {
                    safeActivity = activity
                    if (safeActivity != null) {
                        val intent = Intent()
                        intent.putExtra("method", resp.getString("method"))
                        intent.putExtra("data", resp.getString("data"))
                        safeActivity.setResult(Activity.RESULT_OK, intent)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // The finally block closes the host activity even when the JSON cannot be parsed,
                // so this call always ends the screen.
                activity?.finish()
            }
        }

        // Updates only the locally cached user info with the new mobile number, then shows a toast
        // and closes the screen; no reply goes to the page.
        contentView.registerHandler("changeBindPhone") { data, function ->
            val resp: JSONObject = JSONObject(data)
            val phone = resp.getString("phone")
            val userInfoResp = UserManager.getInstance().userInfoResp
            userInfoResp.mobile = phone
            UserManager.getInstance().userInfoResp = userInfoResp
            Contexts.showLongToast(requireContext(), "更换手机号绑定成功")
            activity?.finish()
        }
        // hideNav is required and Landscape is optional, defaulting to 0; both arrive as strings
        // and are converted to Int, so a non-numeric value lands in the catch and nothing opens.
        contentView.registerHandler("router") { data, function ->
            try {
                val json = JSONObject(data)
                val router = json.getString("url")
                var hideNav = json.getString("hideNav")
                var isLandscape = 0
                if(json.has("Landscape")){
                    isLandscape = json.getString("Landscape").toInt()
                }
                val iHideNav = hideNav.toInt()
                // A popCount of 1 replaces the current screen with the new one, so no result comes
                // back. Otherwise the new screen is started for REQUEST_ROUTER, and whatever its
                // back handler returns is replayed into this page.
                if (json.has("popCount") && json.getInt("popCount") == 1) {
                    startActivity(H5Activity(requireContext(), router, "",iHideNav, isLandscape))
                    activity?.finish()
                } else {
                    startActivityForResult(
                            H5Activity(requireContext(), router, "",iHideNav, isLandscape),
                            REQUEST_ROUTER
                    )
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        contentView.registerHandler("goClassroom") { data, function ->
            try {
                val resp = JSONObject(data)
                val id = resp.getInt("id")
                InitiateLessonActivity.start(requireContext(),id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Handlers such as LogOutHandler and ShowReceiveViewHandler get no fragment, so they work
        // without this screen's state.
        contentView.registerHandler("setToken", LogOutHandler())

        contentView.registerHandler("loginGoHome") { data, function ->
            val intent = Intent(requireContext(), MainActivity::class.java)
            startActivity(intent)
        }

        contentView.registerHandler("toJPK") { data, function ->
            val id = JSONObject(data).getString("id").toInt()
            JpkLessonDetailActivity.start(id,requireContext())
        }

        contentView.registerHandler("toLessonDetail") { data, function ->
            val id = JSONObject(data).getString("id").toInt()
            val month = JSONObject(data).getString("month").toInt()
            LessonDetailActivity.start(requireContext(), id, month)
        }

        // Type 0 starts the Alipay flow with the activity and type 1 starts the WeChat flow with
        // the context; any other type starts nothing.
        contentView.registerHandler("pay") { data, function ->
            val type = JSONObject(data).getInt("type")
            val payData = JSONObject(data).getString("data")
            if (type == 0) {
                PayUtils(requireActivity()).aliPay(payData)
            } else if (type == 1) {
                PayUtils(requireContext()).weChatPay(payData)
            }
            // The callback is stored whatever the type. The pay event methods answer it later with
            // success 1, 0 or 3.
            payFunction = function
        }

        contentView.registerHandler("showReceiveView", ShowReceiveViewHandler())

        // Opens a WeChat mini program with the required userName; path is applied only when it is
        // present and non-empty, otherwise UMMin keeps its default.
        contentView.registerHandler("goWX") { data, function ->
            val json = JSONObject(data)
            val min = UMMin("")
            if (json.has("path")) {
                val path = json.getString("path")

                if (path.isNotEmpty()) {
                    min.path = path
                }
            }
            min.userName = json.getString("userName")
            ShareAction(requireActivity())
                    .withMedia(min).setPlatform(SHARE_MEDIA.WEIXIN)
                    .share()
        }

        contentView.registerHandler("share") { data, function ->
            val json = JSONObject(data)
            // Only type 2 with its url, img, title and desc fields shares a web link. Every other
            // request shares the lesson image built from shareResp, fetching it first if needed.
            if (data.isNotEmpty() && json.has("type") && json.getInt("type") == 2) {
                val url = json.getString("url")
                val img = json.getString("img")
                val title = json.getString("title")
                val desc = json.getString("desc")
                shareUrl(url, img, title, desc)
            } else {
                getShare()
            }
        }

        contentView.registerHandler("save_image", SaveImageHandler(this))

        contentView.registerHandler("share_img", ShareImageHandler(this))

        // The callback is stored after the scan is launched; onActivityResult answers it with the
        // scanned text, and onResume or a denied camera permission answers it with an empty
        // scan_content.
        contentView.registerHandler("scanQrCode") { data, function ->
            startScanQrCode(REQUEST_SCAN_QRCODE)
            scanQrCodeFunction = function
        }

        // No callback is kept: the scanned address is opened by onActivityResult instead of being
        // returned to the page.
        contentView.registerHandler("scanQrCode_toWeb") { data, function ->
            startScanQrCode(REQUEST_SCAN_QRCODE_TO_WEB)
        }

        // Both video_url and duration are required; a missing field throws JSONException from
        // inside the handler.
        contentView.registerHandler("projection") { data, function ->
            LeLinkActivity.start(requireActivity(),
                    JSONObject(data).getString("video_url"),
                    JSONObject(data).getInt("duration")
            )
        }

        contentView.registerHandler("get_location", GetLocationHandler(this))

        contentView.registerHandler("goSetting") { data, function ->
            startActivity(Intent(requireContext(), SettingActivity::class.java))
        }

        contentView.registerHandler("to_animationPlay") { data, function ->
            startActivity(Intent(requireContext(), AnimateActivity::class.java))
        }

        // Routes to a player screen chosen by is_video and type; a type other than 1, 2 or 3 opens
        // nothing, and any missing field is caught and only logged.
        contentView.registerHandler("to_music") { data, function ->
            try {
                var json = JSONObject(data)
                if (json.has("is_video") && json.getInt("is_video") == 1) {
                    // With type 1 the lesson id is passed and the group id is 0; with type 2 it is
                    // the other way round. Type 3 opens the same three-type video screen whether
                    // or not is_video is set.
                    if (json.getInt("type") == 1) {
                        LessonTypeTwoVideoActivity.start(requireContext(), json.getInt("type"), json.getInt("jpk_id"), json.getInt("jpk_lesson_id"), 0)
                    } else if (json.getInt("type") == 2) {
                        LessonTypeTwoVideoActivity.start(requireContext(), json.getInt("type"), json.getInt("jpk_id"), 0, json.getInt("group_id"))
                    } else if (json.getInt("type") == 3) {
                        LessonTypeThreeVideoActivity.start(requireContext(), json.getInt("jpk_id"), json.getInt("group_id"))
                    }
                } else {
                    if (json.getInt("type") == 1) {
                        MusicActivity.start(requireContext(), json.getInt("type"), json.getInt("jpk_id"), json.getInt("jpk_lesson_id"), 0)
                    } else if (json.getInt("type") == 2) {
                        MusicActivity.start(requireContext(), json.getInt("type"), json.getInt("jpk_id"), 0, json.getInt("group_id"))
                    } else if (json.getInt("type") == 3) {
                        LessonTypeThreeVideoActivity.start(requireContext(), json.getInt("jpk_id"), json.getInt("group_id"))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val url = arguments?.getString("url")
        // App cache goes into a webViewCache folder under the app's cache directory, and DOM
        // storage is on, so pages can keep local storage between loads.
        contentView.settings.setAppCacheEnabled(true)
        contentView.settings.setAppCachePath(
            File(requireContext().cacheDir, "webViewCache").absolutePath
        )
        contentView.settings.domStorageEnabled = true
        val userAgent = contentView.settings.userAgentString
        // Appends a fixed marker to the system user agent so the web pages can tell requests from
        // this app apart from a plain browser.
        contentView.settings.userAgentString = userAgent+"; Android2"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, HTTP resources inside an HTTPS page are refused.
            contentView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        contentView.webChromeClient = webChromeClient
        // Extends BridgeWebViewClient instead of replacing it, so the JS bridge keeps handling its
        // own URLs; each override calls super where the bridge needs it.
        contentView.webViewClient = object : BridgeWebViewClient(contentView) {

            override fun onReceivedSslError(
                    view: WebView,
                    handler: SslErrorHandler?,
                    error: SslError
            ) {
                // Any certificate error cancels the request instead of proceeding, so such a page
                // fails to load.
                handler?.cancel()
            }



            // Resets the error flag for every new load, so an error seen on an earlier page
            // doesn't carry into this one.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                lastUrl = url
                isError = false
                loadView.showLoading()
                super.onPageStarted(view, url, favicon)
            }

            // The loading view stays up until the page finishes, then shows the error view or the
            // content depending on what the title check saw for this load.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                if (!isError) {
                    loadView.showContent()
                } else {
                    loadView.showError()
                }
            }
        }
        // The mine page isn't loaded here; isMineFragment loads it and records the token it was
        // loaded with, so a later token change reloads it.
        if (arguments?.getString("url") == H5Url.H5_MENU5) {
            isMineFragment()
        } else {
            contentView.loadUrl(url ?: "")
        }
    }

    /**
     * Pages have no status-code hook here, so the title is the only error signal: a title such as
     * "404 Error" lowercases to one containing "error" and marks the load as failed.
     */
    private val webChromeClient: WebChromeClient = object : WebChromeClient() {

        override fun onReceivedTitle(view: WebView?, title: String) {
            if (!title.isEmpty()) {
                if (title.toLowerCase(Locale.getDefault()).contains("error")) {
                    isError = true
                }
            }
        }
    }


    /**
     * Reloads lastUrl, the last page whose load started, not the URL from the arguments.
     */
    fun reloadData() {
        contentView.loadUrl(lastUrl)
    }

    /**
     * Glide's submit().get() blocks, so the download runs on the io scheduler and only the send to
     * WeChat runs on the main thread.
     */
    internal fun shareImage(url: String, type: Int) {
        Observable.create<Bitmap> { emitter ->
            emitter.onNext(
                    Glide.with(requireContext())
                            .asBitmap()
                            .load(url)
                            .submit().get()
            )
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bitmap ->
                    val api: IWXAPI = WXAPIFactory.createWXAPI(requireContext(), "YOUR_WECHAT_APP_ID")

                    //初始化一个 WXImageObject 对象
                    val imageObject = WXImageObject(bitmap)

                    //初始化一个 WXMediaMessage 对象
                    val msg = WXMediaMessage()
                    msg.mediaObject = imageObject

                    //构造一个 Req
                    val req = SendMessageToWX.Req()
                    req.message = msg
                    // type is passed unchanged as the WeChat scene, so the caller must pass one of
                    // SendMessageToWX.Req's scene values.
                    req.scene = type

                    //调用api接口，发送数据到微信s
                    api.sendReq(req)
                }, {
                    // Only a download failure answers here; when the send succeeds, the reply
                    // comes later through onShareEvent when EventWeChatShare arrives.
                    shareFunction?.onCallBack(JSONObject().put("success", false).toString())
                    shareFunction = null
                })
    }

    /**
     * Downloads the image through Glide's cache to a file, then copies it into the app's external
     * DCIM/camera folder under a download_ name stamped yyyyMMddHHmmss.
     */
    internal fun saveImage(url: String) {
        Observable.create<File> { emitter ->
            val fileTarget =
                    Glide.with(requireContext()).load(url).downloadOnly(
                            Target.SIZE_ORIGINAL,
                            Target.SIZE_ORIGINAL
                    ).get()
            emitter.onNext(fileTarget)
            emitter.onComplete()
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .subscribe({
                    // getExternalFilesDir can return null when external storage is unavailable;
                    // the File constructor then treats "camera" as a relative path.
                    val folder: File? =
                            requireContext().getExternalFilesDir(Environment.DIRECTORY_DCIM)
                    val appDir = File(folder, "camera")
                    if (!appDir.exists()) {
                        appDir.mkdirs()
                    }
                    val fileName =
                            "download_" + TimeUtil.getCurrentTime("yyyyMMddHHmmss") + ".jpg"
                    val destFile = File(appDir, fileName)
                    FileUtils.copyFile(it.absolutePath, destFile.absolutePath)
                    // 通知图库更新
                    requireContext().sendBroadcast(
                            Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(File(destFile.path))
                            )
                    )
                    Contexts.showLongToast(requireContext(), "保存成功")
                }, {
                    context?.let { Contexts.showLongToast(it, "保存失败") }
                })
    }

    /**
     * Each call sets a new listener on the shared client, so only the callback from the latest
     * request receives the location.
     */
    internal fun getLocation(function: CallBackFunction) {

        if (mapClient == null) {
            // The privacy consent calls run before the first client is constructed, since the
            // location client reads that consent when it is built.
            AMapLocationClient.updatePrivacyShow(requireContext(), true, true)
            AMapLocationClient.updatePrivacyAgree(requireContext(), true)
            mapClient = AMapLocationClient(requireContext())

            mapClient?.let { client ->
                val option = AMapLocationClientOption().apply {
                    // One-shot mode with the latest fix and address lookup, so a single result
                    // arrives and fills the province through POI fields.
                    this.isOnceLocation = true
                    this.isOnceLocationLatest = true
                    this.isNeedAddress = true
                }
                client.setLocationOption(option)
            }
        }
        mapClient?.setLocationListener {
            // The client is stopped on every result, so each request yields one answer and a new
            // request must call startLocation again.
            mapClient?.stopLocation()
            // In this reply success 0 means a fix and 1 means failure, which is the reverse of the
            // pay replies.
            if (it.errorCode == 0) {
                val result = JSONObject().apply {
                    put("success", 0)
                    put("longitude", it.longitude)
                    put("latitude", it.latitude)
                    put("province", it.province)
                    put("city", it.city)
                    put("district", it.district)
                    put("street", it.street)
                    put("number", it.streetNum)
                    put("POIName", it.poiName)
                }
                function.onCallBack(result.toString())
            } else {
                function.onCallBack(JSONObject().put("success", 1).toString())
            }
        }
        mapClient?.startLocation()
    }

    /**
     * The page is told before the WebView pauses, so its JavaScript can still run. pauseTimers is
     * process-wide and halts JavaScript timers in every WebView.
     */
    override fun onPause() {
        contentView.callHandler("viewDidDisappear", "", null)
        contentView.onPause()
        contentView.pauseTimers()
        super.onPause()
    }

    override fun onResume() {
        contentView.onResume()
        contentView.resumeTimers()
        // onActivityResult runs before onResume, so a successful scan has already cleared this;
        // only a cancelled or unanswered scan reaches here and gets an empty scan_content.
        scanQrCodeFunction?.let {
            it.onCallBack(JSONObject().put("scan_content", "").toString())
            scanQrCodeFunction = null
        }
        contentView.callHandler("viewWillAppear", "", null)
        // Rechecks the login token each time the screen returns, so the mine page reloads after a
        // login or logout done elsewhere.
        isMineFragment()
        super.onResume()

    }

    override fun onDestroy() {
        super.onDestroy()
        mapClient?.onDestroy()
        // Unregistering stops RxBus from calling the event methods on a fragment whose WebView is
        // about to be destroyed.
        RxBus2.getInstance().unRegister(this)
        contentView.destroy()
    }


    /**
     * Every branch checks its request code, and all but the first also check the result code, so
     * one result reaches at most one branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SELECT_FILE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val uploadMessage = this.uploadMessage ?: return
                uploadMessage.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(resultCode, data)
                )
                this.uploadMessage = null
            }
        } else if (requestCode == REQUEST_SCAN_QRCODE &&
            resultCode == Activity.RESULT_OK
        ) {
            // The scanner returns its text in the result extra; a missing extra gives a null
            // scan_content value.
            scanQrCodeFunction?.let {
                it.onCallBack(
                    JSONObject().put("scan_content", data?.getStringExtra("result")).toString()
                )
            }
            scanQrCodeFunction = null
        } else if (requestCode == REQUEST_SCAN_QRCODE_TO_WEB && resultCode == Activity.RESULT_OK) {
            // toString on a null extra gives the text "null", which isHttpUrl is expected to
            // reject, so nothing opens.
            val url = data?.getStringExtra("result").toString()
            if (Common.isHttpUrl(url)) {
                // Only the app's own pages get the bridge; any other address opens in the browser.
                if (Uri.parse(url).host == Uri.parse(H5Url.H5BaseUrl).host) {
                    H5Activity.start(requireContext(), url, "")
                } else {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
            }
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == Activity.RESULT_OK) {
            // The pending callbacks are checked in order image, file, video, and only the first
            // non-null one is served; if more than one were pending, the others would wait for a
            // later pick.
            when {
                getImageFunction != null -> {
                    val pictureList = PictureSelector.obtainMultipleResult(data)
                    multiUpload(
                        pictureList,
                        {
                        },
                        { uploadList ->
                            val json = uploadImageProcess(uploadList)
                            getImageFunction?.let {
                                it.onCallBack(json)
                            }
                            getImageFunction = null
                        },
                        {
                            getImageFunction = null
                        }
                    )
                }
                // Each file is reported to the page through updateFileResult as it finishes. After
                // the last one or a failure, updateFinish is sent before the grouped list goes
                // back through the callback.
                getFileFunction != null -> {
                    val pictureList = PictureSelector.obtainMultipleResult(data)
                    multiUpload(
                        pictureList,
                        {
                            contentView.callHandler(
                                "updateFileResult",
                                Gson().toJson(it.fileList.first()), null
                            )
                        },
                        { uploadList ->
                            contentView.callHandler("updateFinish", "", null)
                            getFileFunction?.let {
                                it.onCallBack(uploadDataProcess(uploadList))
                            }
                            getFileFunction = null
                        },
                        {
                            contentView.callHandler("updateFinish", "", null)
                            getFileFunction = null
                        }
                    )
                }
                // A single video is uploaded. Success replies with its vodId, and failure replies
                // with an empty vodId, so the page always gets an answer.
                getVideoFunction != null -> {
                    loading.showLoading()
                    val pictureList = PictureSelector.obtainMultipleResult(data)
                    val media = pictureList.first()
                    val success: (String) -> Unit = { videoId ->
                        loading.hideLoading()
                        getVideoFunction?.let {
                            val resobj = JSONObject()
                            resobj.put("vodId", videoId)
                            it.onCallBack(resobj.toString())

                        }
                        getVideoFunction = null
                    }
                    val failure: (String) -> Unit = { errorMessage ->
                        loading.hideLoading()
                        getVideoFunction?.let {
                            val resobj = JSONObject()
                            resobj.put("vodId", "")
                            it.onCallBack(resobj.toString())
                        }
                        getVideoFunction = null
                    }
                    uploadVideo(media, success, failure)
                }
            }
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == Activity.RESULT_CANCELED) {
            // Cancelling a file pick closes the whole screen, while cancelling an image or video
            // pick leaves the page open with no reply.
            if (getFileFunction != null) {
                getFileFunction = null
                activity?.finish()
            }
            getImageFunction = null
            getVideoFunction = null
        } else if (requestCode == REQUEST_ROUTER && resultCode == Activity.RESULT_OK) {
            val method = data?.getStringExtra("method")
            val param = data?.getStringExtra("data")
            contentView.callHandler(method, param, null)
        }
    }

    /**
     * Uploads the pictures one at a time in list order through MultiUploadMapper, collecting the
     * results on the main thread.
     */
    private fun multiUpload(
        pictureList: List<LocalMedia>,
        updateFileResult: (MultiUploadModel) -> Unit,
        uploadSuccess: (MutableList<MultiUploadModel>) -> Unit,
        uploadFailed: () -> Unit
    ) {
        val uploadList = mutableListOf<MultiUploadModel>()
        loadingDialog.showLoading()
        // concatMap waits for each upload before starting the next, so results arrive in picking
        // order; an error ends the stream and the rest are not uploaded.
        Observable.fromIterable(pictureList)
            .concatMap(MultiUploadMapper(pictureList, this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<MultiUploadModel> {
                override fun accept(t: MultiUploadModel) {
                    uploadList.add(t)
                    updateFileResult(t)
                    // Success is declared only when the collected count reaches the picked count,
                    // so a batch of 3 calls uploadSuccess once, after the third result.
                    if (pictureList.size == uploadList.size) {
                        uploadSuccess(uploadList)
                        loadingDialog.hideLoading()
                    }
                }
            }, object : Consumer<Throwable> {
                // On failure the partial results are dropped; the caller's failure callback runs,
                // then a toast shows the error message.
                override fun accept(t: Throwable) {
                    t.printStackTrace()
                    uploadFailed()
                    Contexts.showLongToast(requireContext(), "上传失败,${t.message}")
                    loadingDialog.hideLoading()
                }
            })

    }

    /**
     * Groups type "0" uploads that share a date into one entry. For uploads (A,"0"), (A,"0"),
     * (B,"0"), (A,"1"), the result is [A "0" with 2 files, B "0", A "1"]. The first model of each
     * group is reused, so later files are appended to its own fileList.
     */
    private fun uploadDataProcess(uploadList: MutableList<MultiUploadModel>): String? {
        val localFileList = mutableListOf<MultiUploadModel>()
        uploadList.forEach { ml ->
            var index = -1
            localFileList.forEachIndexed { i, fileModel ->
                if (fileModel.date == ml.date && fileModel.type == ml.type && ml.type == "0") {
                    index = i
                }
            }
            if (index >= 0) {
                localFileList[index].fileList.add(ml.fileList.first())
            } else {
                localFileList.add(ml)
            }
        }
        val json: String = Gson().toJson(localFileList)
        Logger.json(json)
        return json
    }


    /**
     * Sends the page only the first file of each upload, in upload order, wrapped in
     * UploadImageToWeb.
     */
    private fun uploadImageProcess(uploadList: MutableList<MultiUploadModel>): String? {

        val uploadImageToWeb = UploadImageToWeb(uploadList.map { ml -> ml.fileList.first().file })
        return Gson().toJson(uploadImageToWeb)
    }


    /**
     * Storage and camera permission are both required; the gallery returns through
     * PictureConfig.CHOOSE_REQUEST, so the result arrives in onActivityResult.
     */
    internal fun openGallerySelect(selectType: Int, multiType: Int, maxCount: Int = 9) {

        val rxPermissions = RxPermissions(requireActivity())

        rxPermissions.request(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
            .subscribe {
                if (it) {
                    PictureSelector.create(this)
                        .openGallery(selectType)
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .maxSelectNum(maxCount)
                        .minSelectNum(1)
                        .theme(R.style.picture_babo_style)
                        .isChangeStatusBarFontColor(true)
                        .isOpenStyleCheckNumMode(true)
                        .setStatusBarColorPrimaryDark(R.color.white)
                        .setDownArrowDrawable(R.drawable.ic_toolbar_pull_down)
                        .setUpArrowDrawable(R.drawable.ic_toolbar_pull_up)
                        .selectionMode(multiType)
                        .previewImage(true)
                        .previewVideo(true)
                        .isCamera(true)
                        .openClickSound(false)
                        .forResult(PictureConfig.CHOOSE_REQUEST)
                } else {
                    // On denial the user is sent to the app's settings page, and the pending page
                    // callback is left as it was.
                    ToastManager.getInstance().showToast("请授予【存储空间】与【相机】权限")
                    PackageUtil.gotoAppSetting(requireContext())
                }
            }
    }


    /**
     * Asks for storage permission, then hands the video and the two callbacks to
     * H5UploadVideoConsumer, which receives the permission result; the shared loading dialog is
     * used when none is passed.
     */
    internal fun uploadVideo(
        localMedia: LocalMedia,
        success: (String) -> Unit,
        failure: (String) -> Unit,
        progressLoading: ProgressLoading? = null
    ) {

        RxPermissions(requireActivity())
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(
                H5UploadVideoConsumer(
                    this,
                    localMedia,
                    success,
                    failure,
                    progressLoading ?: loading
                )
            )
    }

    /**
     * Draws the lesson share image from shareView and sends it straight to WeChat. The board's
     * keyword decides the scene: share_wechat goes to a chat and the other button to the timeline.
     */
    internal fun share() {
        val config = ShareBoardConfig()
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE)
        config.setShareboardBackgroundColor(Color.WHITE)
        config.setTitleText("分享")

        ShareAction(requireActivity())
            .addButton(
                "微信好友",
                "share_wechat",
                "ic_share_wechat",
                "ic_share_wechat"
            )
            .addButton(
                "朋友圈",
                "share_wechat_circle",
                "ic_share_wechat_circle",
                "ic_share_wechat_circle"
            )
            .setShareboardclickCallback { snsPlatform, share_media ->
                val api: IWXAPI = WXAPIFactory.createWXAPI(requireContext(), "YOUR_WECHAT_APP_ID")
                val scene =
                    if (snsPlatform.mKeyword == "share_wechat") SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
                // createBitmap may return null, and then nothing is sent. The bitmap is recycled
                // only after the WXImageObject has been built from it.
                shareView.createBitmap()?.let { bitmap ->
                    //初始化一个 WXImageObject 对象
                    val imageObject = WXImageObject(bitmap)

                    //初始化一个 WXMediaMessage 对象
                    val msg = WXMediaMessage()
                    msg.mediaObject = imageObject

                    //回收该 Bitmp 对
                    bitmap.recycle()

                    //构造一个 Req
                    val req = SendMessageToWX.Req()
                    req.message = msg
                    req.scene = scene

                    //调用api接口，发送数据到微信s
                    api.sendReq(req)
                }
            }.open(config)
    }

    /**
     * Shares a web link with a thumbnail through the share SDK instead of the WeChat API; the
     * button keyword picks chat or timeline the same way share does.
     */
    private fun shareUrl(url: String, img: String, title: String, desc: String) {

        val config = ShareBoardConfig()
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE)
        config.setShareboardBackgroundColor(Color.WHITE)
        config.setTitleText("分享")

        ShareAction(requireActivity())
            .addButton(
                "微信好友",
                "share_wechat",
                "ic_share_wechat",
                "ic_share_wechat"
            )
            .addButton(
                "朋友圈",
                "share_wechat_circle",
                "ic_share_wechat_circle",
                "ic_share_wechat_circle"
            )
            .setShareboardclickCallback { snsPlatform, share_media ->
                val media = if (snsPlatform.mKeyword == "share_wechat") {
                    SHARE_MEDIA.WEIXIN
                } else {
                    SHARE_MEDIA.WEIXIN_CIRCLE
                }
                val web = UMWeb(url)
                web.setThumb(UMImage(requireContext(), img))
                web.setTitle(title)
                web.setDescription(desc)

                ShareAction(requireActivity())
                    .withMedia(web)
                    .setPlatform(media)
                    .share()
            }.open(config)
    }

    /**
     * The share data is fetched only once: when shareResp is already present, the board opens at
     * once without a request; otherwise the loading spinner shows and ShareObserver gets the
     * response.
     */
    private fun getShare() {
        if (shareResp == null) {
            loading.showLoading()
            ChildRearingService.share()
                .compose(ioMain(this))
                .subscribe(ShareObserver(this))
        } else {
            share()
        }
    }

    //开始扫描
    private fun startScanQrCode(code: Int) {
        // The scanner opens only with camera permission. On denial the stored scan callback, if
        // any, gets an empty scan_content, so the page is not left waiting.
        val rxPermissions = RxPermissions(requireActivity())

        rxPermissions.request(Manifest.permission.CAMERA).subscribe {
            if (it) {
                val intent = Intent(requireContext(), CaptureActivity::class.java)
                startActivityForResult(
                    intent,
                    code
                )
            } else {
                scanQrCodeFunction?.let {
                    it.onCallBack(JSONObject().put("scan_content", "").toString())
                    scanQrCodeFunction = null
                }
            }
        }
    }

    /**
     * Answers the getToken request held during login with whatever token UserManager has now, then
     * clears it.
     */
    @Subscribe
    fun onRxBusEvent(loginEvent: EventLogin) {
        val token = UserManager.getInstance().token
        getTokenFunction?.onCallBack(JSONObject().put("token", token).toString())
        getTokenFunction = null
    }

    /**
     * The pay replies are success 1 for paid, 0 for failed, and 3 when the order status needs
     * refreshing; each answers the stored pay callback once.
     */
    @Subscribe
    fun onPaySuccessEvent(paySuccessEvent: EventPaySuccess) {
        payFunction?.let {
            it.onCallBack(JSONObject().put("success", 1).toString())
            payFunction = null
        }

    }

    @Subscribe
    fun onPayFailedEvent(payFailedEvent: EventPayFailed) {
        payFunction?.let {
            it.onCallBack(JSONObject().put("success", 0).toString())
            payFunction = null
        }
    }

    @Subscribe
    fun onPayOrderStatusEvent(payRefreshOrderStatus: EventPayRefreshOrderStatus) {
        payFunction?.let {
            it.onCallBack(JSONObject().put("success", 3).toString())
            payFunction = null
        }
    }

    /**
     * Passes WeChat's share outcome to the page that started share_img.
     */
    @Subscribe
    fun onShareEvent(event: EventWeChatShare) {
        shareFunction?.onCallBack(JSONObject().put("success", event.isSuccess).toString())
        shareFunction = null
    }

    /**
     * When fragments are shown and hidden as tabs, onPause and onResume don't fire, so the same
     * appear and disappear calls are sent here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (hidden) {
            contentView.callHandler("viewDidDisappear", "", null)
        } else {
            contentView.callHandler("viewWillAppear", "", null)
            isMineFragment()
        }
    }

    /**
     * Starts with a value no real token is expected to match, so the first isMineFragment call
     * always loads the mine page.
     */
    private var currentToken: String? = "fakeToken"
    /**
     * Only the mine page reloads, and only when the token differs from the one it was loaded with.
     * On the first onResume after setWebView the token already matches, so it is not loaded twice.
     */
    private fun isMineFragment() {
        if (arguments?.getString("url") == H5Url.H5_MENU5) {
            val token = UserManager.getInstance().token
            if (currentToken != token) {
                currentToken = token
                // Blanking the page first and loading the mine URL 100 ms later forces a full
                // fresh load even when the URL is the same.
                contentView.loadUrl("about:blank")
                contentView.postDelayed({
                    contentView.loadUrl(H5Url.H5_MENU5)
                }, 100L)
            }
        }
    }
}
