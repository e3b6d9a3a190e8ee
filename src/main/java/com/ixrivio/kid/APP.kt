/*
 * Sets up app-wide services once per app launch, but only in the process named after the package;
 * other processes run only the per-process WebView directory setup. Companion fields hold state
 * shared across screens, and getProxy lazily creates one video cache proxy per APP object.
 * attachBaseContext derives a process name so WebView data is kept apart per process, and onCreate
 * then initialises crash reporting, logging, the three managers, push, sharing, analytics, audio,
 * pull-to-refresh defaults and the cast helper in that order. Code reading instance or
 * mLelinkHelper must run in the main process after onCreate.
 */
package com.ixrivio.kid

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.webkit.WebView
import cn.jpush.android.api.JPushInterface
import com.ixrivio.kid.controllers.ActivityManager
import com.ixrivio.kid.controllers.ToastManager
import com.ixrivio.kid.controllers.UserManager
import com.ixrivio.kid.model.UpdateResp
import com.ixrivio.kid.ui.MusicActivity
import com.ixrivio.kid.utilities.MusicConfig
import com.ixrivio.kid.utilities.lebo.LelinkHelper
import com.ixrivio.kid.widgets.player.BaboJzvd
import com.danikula.videocache.HttpProxyCacheServer
import com.lzx.starrysky.StarrySky
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.simple.spiderman.SpiderMan
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.UMShareAPI

class APP : Application() {

    companion object {
        private lateinit var instance: APP

        fun instance() = instance

        var updateResp: UpdateResp? = null

        /**
         * Returns the proxy stored on the application object, building it with newProxy only the
         * first time and keeping it in the private proxy field for later calls.
         */
        fun getProxy(context: Context): HttpProxyCacheServer {
            val app = context.applicationContext as APP
            return app.proxy ?: app.newProxy().also { app.proxy = it }
        }

        var isShowJpk = false

        var isShowRecipe = false

        var isShowExpertPost = false

        var defaultMonthContent = ""

        var kefuContent = ""

        var musicData: MusicActivity.MusicData? = null


        lateinit var mLelinkHelper: LelinkHelper

        var urlMap: HashMap<String, String> = HashMap()
        var lessonVideoUrlMap: HashMap<String, String> = HashMap()
    }

    /**
     * Cache proxy shared by every getProxy caller; it stays null until the first request.
     */
    private var proxy: HttpProxyCacheServer? = null

    /**
     * Runs before onCreate, so the WebView data directory suffix is set before any WebView in this
     * process can be created; on API levels below P no suffix is set.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // 每个进程使用独立的 WebView 数据目录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 进程名
            val processName = getCurProcessName(base)
            WebView.setDataDirectorySuffix(processName)
        }
    }

    /**
     * 当前进程名字
     */
    private fun getCurProcessName(context: Context): String {
        // 获取当前进程id
        val nowPid = Process.myPid()
        // 声明活动经理，ActivityManager管理应用程序
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
        // Matches the running process entry whose pid equals this process's pid and returns its
        // name.
        manager.runningAppProcesses.forEach { process ->
            if (process.pid == nowPid) {
                return process.processName
            }
        }
        // Used when no running entry matches the current pid, so the suffix falls back to the
        // package name.
        return "com.ixrivio.kid"
    }

    override fun onCreate() {
        super.onCreate()

        // Secondary processes skip all of this, so instance and mLelinkHelper stay uninitialised
        // there and reading them throws.
        if (isMainProcess()) {
            instance = this
            //bugly
            SpiderMan.init(this)
            val strategy = CrashReport.UserStrategy(this)
            // The version reported with crashes is this fixed string, not a value read from the
            // package info.
            strategy.appVersion = "3.3.7"
            CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy)
            initLog()

            ToastManager.init(this)
            // ActivityManager.init also registers the lifecycle callbacks that track foreground
            // and background changes.
            ActivityManager.init(this)
            UserManager.init()

            JPushInterface.setDebugMode(false)
            JPushInterface.init(this)

            //分享
            UMShareAPI.get(this)
            PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET")
            PlatformConfig.setWXFileProvider("com.ixrivio.kid.fileprovider")

            //友盟
            UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "")
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
            StarrySky.init(this, MusicConfig())

            //SmartRefresh
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context: Context, layout: RefreshLayout ->
                ClassicsHeader(context)
            }
            SmartRefreshLayout.setDefaultRefreshFooterCreator { context: Context, layout: RefreshLayout -> //指定为经典Footer
                ClassicsFooter(context).setDrawableSize(20f)
            }
            initLeBo()

            //关闭进度记录
            BaboJzvd.SAVE_PROGRESS = false
        }

    }


    private fun initLeBo() {
        // Only assignment of the lateinit cast helper, reached solely through the main-process
        // branch of onCreate.
        mLelinkHelper = LelinkHelper.getInstance(applicationContext)
    }

    /**
     * 判断是否是主进程
     */
    private fun isMainProcess(): Boolean {
        val am = getSystemService(ACTIVITY_SERVICE) as android.app.ActivityManager
        val processInfos = am.runningAppProcesses
        val mainProcessName = packageName
        val myPid = Process.myPid()
        // A null process list is treated as not the main process, so initialisation is skipped.
        if (processInfos != null) {
            for (info in processInfos) {
                if (info.pid == myPid && mainProcessName == info.processName) {
                    return true
                }
            }
        }
        return false
    }

    private fun initLog() {
        val formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false) // 是否显示线程信息
                .methodCount(1)  // 显示日志嵌套的层数
                .methodOffset(0) // 偏移量
                .tag("ixrivio") // Global tag for every Log
                .build()
        // isLoggable returns false for every priority and tag, so this adapter prints nothing.
        Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy) {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return false
            }
        })
    }

    /**
     * Caps the on-disk video cache at 1024 * 1024 * 1024 / 2 = 536870912 bytes, or 512 MiB, a
     * value that still fits in an Int.
     */
    private fun newProxy(): HttpProxyCacheServer {
        return HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024 * 1024 * 1024 / 2)
                .build()
    }
}
