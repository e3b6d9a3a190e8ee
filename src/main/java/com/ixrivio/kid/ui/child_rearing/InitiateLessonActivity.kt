/*
 * Shows a lesson screen with a banner image, a customer-service bar, a one-page tab pager holding
 * the lesson list, and a panel that hosts an H5 page. onCreate wires the toolbar, parses
 * customer-service JSON, loads the banner, registers for bus events and builds the tabs. The share
 * button takes a two-step path: getShare fetches the share data once and loads it into the share
 * view, then share() opens a share board. From there the rendered view goes to WeChat as an image.
 * Bus events toggle the H5 panel between registration in onCreate and removal in onDestroy.
 */
package com.ixrivio.kid.ui.child_rearing

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.ixrivio.kid.APP
import com.ixrivio.kid.R
import com.ixrivio.kid.controllers.UserManager
import com.ixrivio.kid.core.NormalObserver
import com.ixrivio.kid.core.ioMain
import com.ixrivio.kid.model.Banner
import com.ixrivio.kid.model.ShareResp
import com.ixrivio.kid.service.ChildRearingService
import com.ixrivio.kid.ui.BaseActivity
import com.ixrivio.kid.ui.H5Activity
import com.ixrivio.kid.ui.H5Fragment
import com.ixrivio.kid.utilities.EventShowReceiveView
import com.ixrivio.kid.utilities.H5Url
import com.ixrivio.kid.utilities.copyString
import com.ixrivio.kid.utilities.createDialog
import com.ixrivio.kid.utilities.showLongToast
import com.ixrivio.kid.widgets.GradualLinePagerIndicator
import com.ixrivio.kid.widgets.ProgressLoading
import com.ixrivio.kid.widgets.ShareLessonImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.ttsea.jrxbus2.RxBus2
import com.ttsea.jrxbus2.Subscribe
import com.umeng.socialize.ShareAction
import com.umeng.socialize.shareboard.ShareBoardConfig

import kotlinx.android.synthetic.main.activity_initiate_lesson.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

import org.json.JSONObject

class InitiateLessonActivity : BaseActivity() {
    /**
     * titles and fragments are parallel lists, where titles[i] labels fragments[i]. The navigator
     * adapter and the pager adapter both read them, so entries must be added in pairs before the
     * adapters are attached.
     */
    val titles = mutableListOf<String>()
    private val fragments = mutableListOf<Fragment>()
    /**
     * Lazy, so the loading dialog is built only on the first share tap, once the activity exists.
     */
    private val loading by lazy {
        ProgressLoading(this)
    }


    /**
     * Any show value other than 1, including 0 or a negative number, hides the panel that initTab
     * fills with the H5 fragment.
     */
    @Subscribe
    fun onRxBusEvent(event: EventShowReceiveView) {
        if (event.show == 1) {
            received_layout.visibility = View.VISIBLE
        } else {
            received_layout.visibility = View.GONE
        }
    }

    /**
     * Caches the share response. It is set only after the share image has loaded or failed, so
     * later taps skip the request. It stays null after a request failure or a null payload, so the
     * next tap retries.
     */
    var shareResp: ShareResp? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_initiate_lesson)
        // This must be paired with unRegister in onDestroy so the bus stops delivering events to a
        // finished activity.
        RxBus2.getInstance().register(this)
        // Assigned here because share() reads the lateinit view, and reading it before this line
        // would throw.
        lessonShareView = findViewById(R.id.shareView)
        toolbar.leftImageView.setOnClickListener {
            finish()
        }
        toolbar.rightImageView.setOnClickListener {
            getShare()
        }
        unlock.setOnClickListener {
            H5Activity.start(this, H5Url.H5_PURCHASE, "")
        }
        // A missing key in the customer-service JSON throws here, and the labels keep their layout
        // text or the right text gets no click listener. All keys are read now, inside the try.
        try {
            val json = JSONObject(APP.kefuContent)
            left_text.text = json.getString("show_text")
            right_text.text = json.getString("show_btn_text")
            val kefu_weixin = json.getString("kefu_weixin")
            val content = json.getString("alert_text")
            val text = json.getString("btn_text")
            right_text.setOnClickListener {
                copyString(this@InitiateLessonActivity, kefu_weixin, null)
                createDialog(
                    this@InitiateLessonActivity, content, text,
                    DialogInterface.OnClickListener { dialog, which ->
                        getWechatApi()
                    }, null, null, true
                ).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


        // When the list is null or empty, the image keeps its layout visibility. Otherwise only
        // the cover of the last banner is shown.
        ChildRearingService.banner(2).compose(ioMain(this)).subscribe(object : NormalObserver<List<Banner>?>() {
            override fun onSuccess(data: List<Banner>?, code: Int, msg: String?, tag: Any?) {
                if (data != null && data.isNotEmpty()) {
                    lesson_image.visibility = View.VISIBLE
                    Glide.with(this@InitiateLessonActivity)
                        .load(data.last().cover)
                        .into(lesson_image)
                }
            }

        })
        initTab()
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus2.getInstance().unRegister(this)

    }

    internal fun share() {
        val config = ShareBoardConfig()
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE)
        config.setShareboardBackgroundColor(Color.WHITE)
        config.setTitleText("分享")
        ShareAction(this)
            .addButton("微信好友", "share_wechat", "ic_share_wechat", "ic_share_wechat")
            .addButton("朋友圈", "share_wechat_circle", "ic_share_wechat_circle", "ic_share_wechat_circle")
            .setShareboardclickCallback { snsPlatform, share_media ->
                val api = WXAPIFactory.createWXAPI(this@InitiateLessonActivity, "YOUR_WECHAT_APP_ID")
                // The keyword comes from the addButton calls above. Tapping "share_wechat" sends
                // to a chat session, and "share_wechat_circle" or any other keyword sends to the
                // timeline.
                val scene = if (snsPlatform.mKeyword == "share_wechat")
                    SendMessageToWX.Req.WXSceneSession
                else
                    SendMessageToWX.Req.WXSceneTimeline
                val bitmap = lessonShareView.createBitmap()
                // When createBitmap returns null, nothing is sent and the board's tap has no
                // effect.
                bitmap?.let {
                    val obj = WXImageObject(it)
                    val msg = WXMediaMessage()
                    msg.mediaObject = obj
                    bitmap.recycle()
                    val req = SendMessageToWX.Req()
                    req.message = msg
                    req.scene = scene
                    api.sendReq(req)
                }


            }
            .open(config)

    }

    lateinit var lessonShareView: ShareLessonImageView

    /**
     * On first use it shows the loading dialog and fetches the share data, then hands it to the
     * share view, whose image load reports back through the Glide listener. A load that succeeds
     * opens the board 300 ms later; a load that fails opens it at once. Both outcomes dismiss the
     * dialog and cache the response first.
     */
    private fun getShare() {
        if (shareResp == null) {
            loading.showLoading()
            ChildRearingService.share()
                .compose(ioMain(this))
                .subscribe(object : NormalObserver<ShareResp>() {
                    override fun onSuccess(data: ShareResp?, code: Int, msg: String?, tag: Any?) {
                        data?.let {
                            lessonShareView.setData(it, object : RequestListener<Drawable> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                    loading.dismiss()
                                    shareResp = data
                                    share()
                                    // Returning false lets Glide go on with its usual handling of
                                    // the target, such as setting an error drawable, instead of
                                    // treating the failure as consumed.
                                    return false
                                }

                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                    loading.dismiss()
                                    shareResp = data
                                    Handler().postDelayed({ share() }, 300)
                                    return false
                                }

                            })
                        } ?: loading.dismiss()
                    }

                    override fun onFailure(data: ShareResp?, code: Int, msg: String?, tag: Any?) {
                        super.onFailure(data, code, msg, tag)
                        loading.dismiss()
                    }
                })
        } else
            share()
    }

    private fun initTab() {

        // received_layout hosts this H5 page, and onRxBusEvent shows or hides it.
        supportFragmentManager.beginTransaction().replace(R.id.received_layout, H5Fragment.newInstance(H5Url.H5_RECEIVED, "", 1)).commit()

        // When the starting intent has no "id" extra, the list opens with id 1.
        fragments.add(LessonListFragment.newInstance(intent.getIntExtra("id", 1)))
        titles.add("目录")
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = SimplePagerTitleView(this@InitiateLessonActivity)
                simplePagerTitleView.setNormalColor(Color.parseColor("#999999"))
                simplePagerTitleView.selectedColor = Color.parseColor("#FFB012")
                simplePagerTitleView.text = titles[index]
                simplePagerTitleView.textSize = 14f
                // Tapping a title moves the pager to the same index, and ViewPagerHelper.bind
                // keeps the indicator in step when the user swipes.
                simplePagerTitleView.setOnClickListener { viewpager.currentItem = index }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = GradualLinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(Color.parseColor("#FFB012"))
                indicator.roundRadius = 2f
                return indicator
            }
        }
        // This keeps up to three pages on each side of the current one alive. With a single page,
        // nothing is ever dropped.
        viewpager.offscreenPageLimit = 3
        commonNavigator.isAdjustMode = true
        tab.navigator = commonNavigator
        // The adapter reads fragments and titles when it is called, so both lists were filled
        // above before this assignment.
        viewpager.adapter = pagerAdapter
        ViewPagerHelper.bind(tab, viewpager)

    }


    /**
     * getItem returns the instances already held in fragments rather than new ones. getPageTitle
     * indexes titles by the same position, so a titles list shorter than fragments would throw.
     */
    private val pagerAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }

    /**
     * It starts WeChat's launcher activity by its explicit component. NEW_TASK starts it as its
     * own task. If the package or activity is missing, ActivityNotFoundException is caught and a
     * long toast is shown instead.
     */
    internal fun getWechatApi(): Unit {
        try {
            // Launch WeChat's main screen directly
            val intent = Intent(Intent.ACTION_MAIN)
            val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setComponent(cmp)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            showLongToast("检查到您手机没有安装微信，请安装后使用该功能")
        }

    }

    companion object {
        fun start(context: Context, id: Int) {
            // It returns without starting the screen when needToLogin reports true, leaving that
            // call to deal with login.
            if (UserManager.instance.needToLogin(context)) return
            val intent = Intent(context, InitiateLessonActivity::class.java).apply {
                putExtra("id",id)
            }
            context.startActivity(intent)
        }
    }
}
