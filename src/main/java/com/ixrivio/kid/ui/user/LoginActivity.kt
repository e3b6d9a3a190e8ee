/*
 * Runs the login screen. On creation it asks for consent to the user agreement unless consent is
 * already stored, and it offers WeChat login or a switch to phone login. WeChat login checks that
 * the client is installed, fetches the WeChat profile through the share SDK, and sends its ids and
 * the push registration id to the server. The reply's status decides whether the user goes to
 * phone binding, to the main screen plus an add-baby page, or to the main screen alone. The
 * activity is on the event bus between onCreate and onDestroy, so an EventLogin posted meanwhile
 * closes it.
 */
package com.ixrivio.kid.ui.user

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import cn.jpush.android.api.JPushInterface

import com.ixrivio.kid.R
import com.ixrivio.kid.controllers.ActivityManager
import com.ixrivio.kid.controllers.UserManager
import com.ixrivio.kid.core.NormalObserver
import com.ixrivio.kid.core.ioMain
import com.ixrivio.kid.model.LoginResp
import com.ixrivio.kid.model.WeChatInfo
import com.ixrivio.kid.service.UserService
import com.ixrivio.kid.ui.BaseActivity
import com.ixrivio.kid.ui.H5Activity
import com.ixrivio.kid.ui.main.MainActivity
import com.ixrivio.kid.utilities.Contexts
import com.ixrivio.kid.utilities.EventLogin
import com.ixrivio.kid.utilities.H5Url
import com.ixrivio.kid.widgets.ProgressLoading
import com.ixrivio.kid.widgets.TitleToolbar
import com.ttsea.jrxbus2.RxBus2
import com.ttsea.jrxbus2.Subscribe
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA

class LoginActivity : BaseActivity() {
    /**
     * The bus calls this for each EventLogin while the activity is registered, and it closes the
     * screen.
     */
    @Subscribe
    fun onRxBusEvent(eventLogin: EventLogin) {
        finish()
    }

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private var pressTime: Long = 0
    override fun onBackPressed() {
        val curTime = System.currentTimeMillis()
        // Example: a press at 10000 ms shows the hint. A second press at 11500 falls within 2000
        // ms and exits the app. A second press at 12500 would show the hint again and restart the
        // window.
        if (curTime - pressTime > 2000) {
            Toast.makeText(this@LoginActivity, "再按一次退出程序", Toast.LENGTH_SHORT).show()
            pressTime = curTime
        } else {
            ActivityManager.instance.exit()
        }
    }

    /**
     * Created on first use. The WeChat flow shows and dismisses it, and it is also handed to the
     * server call's observer.
     */
    private val loadingDialog: ProgressLoading by lazy {
        ProgressLoading(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Registration must happen before an EventLogin can close this screen, and onDestroy
        // undoes it.
        RxBus2.getInstance().register(this)
        val toolbar = findViewById<TitleToolbar>(R.id.toolbar)
        toolbar.leftImageView.setOnClickListener {
            finish()
        }
        val weChatLogin = findViewById<Button>(R.id.wechat_login)
        weChatLogin.setOnClickListener {
            // The share SDK is initialised on every tap, just before wechatLogin uses its API.
            UMConfigure.init(this,"YOUR_UMENG_APP_KEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "")
            loadingDialog.showLoading()
            wechatLogin()
        }
        val phoneLogin = findViewById<TextView>(R.id.phone_login)
        phoneLogin.setOnClickListener {
            BindOrLoginPhoneActivity.start(this@LoginActivity, false)
        }
        val tvService = findViewById<TextView>(R.id.tv_services)
        tvService.setOnClickListener {
            H5Activity.start(this,"file:///android_asset/xieyi.html","贝宝用户隐私政策")
        }
        // The block is empty, so the dialog only gates use of the screen. Agreeing does nothing
        // further, and refusing exits the app.
        showServicesDialog {  }
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus2.getInstance().unRegister(this)
    }

    /**
     * If consent was stored earlier, block runs at once. Otherwise a dialog appears that back
     * presses cannot dismiss. Agreeing stores consent and then runs block, and refusing exits the
     * app.
     */
    private fun showServicesDialog(block: () -> Unit) {
        if (UserManager.instance.agreedServices) {
            block()
        } else {
            val builder = AlertDialog.Builder(this@LoginActivity)
            builder.setMessage("为使用同伴贝宝,你应当阅读并遵守《同伴贝宝用户协议及隐私政策》(以下简称“本协议\")。请你务必审慎阅读、充分理解各条款内容,特别是免除或者限制责任的条款,以及开通或使用某项服务的单独协议,并选择接受或不接受。限制、免责条款可能以加粗形式提示你注意。如您同意《同伴贝宝用户协议及隐私政策》请点击“同意\"使用我们的产品和服务。")
            builder.setCancelable(false)
            builder.setTitle("用户协议和隐私政策")
            // 添加一个确定按钮
            builder.setPositiveButton("同意") { dialog, which ->
                UserManager.instance.agreedServices = true
                block()
            }

            // 添加一个取消按钮
            builder.setNegativeButton("不同意") { dialog, which ->
                ActivityManager.instance.exit()
            }
            builder.show()
        }

    }

    private fun wechatLogin() {
        // The click handler has already shown the loading dialog. No listener callback will arrive
        // on this path, so the dialog must be dismissed here.
        if (!UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
            loadingDialog.dismiss()
            Contexts.showLongToast(this@LoginActivity, "请先安装微信客户端")
            return
        }
        val config = UMShareConfig()
        config.isNeedAuthOnGetUserInfo(true)
        UMShareAPI.get(this).setShareConfig(config)
        try {
        // The result comes back through the listener, and every outcome dismisses the loading
        // dialog. The catch handles only exceptions thrown synchronously by this call.
        UMShareAPI.get(this).getPlatformInfo(
            this, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
                override fun onStart(share_media: SHARE_MEDIA) {}
                override fun onComplete(
                    share_media: SHARE_MEDIA,
                    action: Int,
                    map: Map<String, String>
                ) {
                    // A missing unionid or openid becomes an empty string. The other fields stay
                    // null when absent.
                    val weChatInfo = WeChatInfo(
                        map["unionid"] ?: "",
                        map["openid"] ?: "",
                        map["iconurl"],
                        map["name"],
                        null,
                        null,
                        map["province"],
                        map["city"]
                    )
                    wechatLoginService(weChatInfo)
                    // The loading dialog is dismissed once the server request has been started.
                    loadingDialog.dismiss()
                }

                override fun onError(
                    share_media: SHARE_MEDIA,
                    action: Int,
                    throwable: Throwable
                ) {
                    // action is the SDK's action code, shown to the user in the toast.
                    Contexts.showLongToast(
                        this@LoginActivity,
                        "登录失败 code=$action"
                    )
                    loadingDialog.dismiss()
                }

                override fun onCancel(share_media: SHARE_MEDIA, action: Int) {
                    Contexts.showLongToast(this@LoginActivity, "取消登录")
                    loadingDialog.dismiss()
                }
            })
        }catch (e:Exception){
            Contexts.showLongToast(
                this@LoginActivity,
                "登录失败,如果是华为手机，请检查是否开启微信和app的关联启动"
            )
            loadingDialog.dismiss()
        }
    }

    private fun wechatLoginService(weChatInfo: WeChatInfo) {
        var rid = JPushInterface.getRegistrationID(this)
        // 第一个参数使用默认值
        UserService.wechatLogin(
            unionid = weChatInfo.uid,
            openid = weChatInfo.openid,
            wechatName = weChatInfo.name,
            pushid = rid
        ).compose(ioMain(this))
            .subscribe(object : NormalObserver<LoginResp?>(loadingDialog) {
                // A null reply ends handling here without finishing the screen.
                override fun onSuccess(data: LoginResp?, code: Int, msg: String?, tag: Any?) {
                    if (data == null) {
                        return
                    }
                    // The reply is stored before branching, so the phone-binding path also has it
                    // saved.
                    UserManager.instance.login(data)
                    // Status -1 opens phone binding with the WeChat info. Status 0 opens the main
                    // screen plus the add-baby page. Any other status opens the main screen only.
                    // Every non-null reply finishes this screen.
                    if (data.status == -1) {
                        BindOrLoginPhoneActivity.start(
                            this@LoginActivity,
                            true,
                            weChatInfo
                        )
                    } else {
                        // 跳转
                        val intents: Array<Intent> = if (data.status == 0) {
                            arrayOf(
                                Intent(this@LoginActivity, MainActivity::class.java),
                                H5Activity(this@LoginActivity, H5Url.H5_ADD_BABY, "添加宝宝")
                            )
                        } else {
                            arrayOf(Intent(this@LoginActivity, MainActivity::class.java))
                        }
                        // getActivities launches the array as a back stack with its last entry on
                        // top, so the add-baby page opens above the main screen.
                        val pendingIntent =
                            PendingIntent.getActivities(this@LoginActivity, 0, intents, 0)
                        try {
                            // If sending fails, the error is only logged, and finish still runs
                            // below.
                            pendingIntent.send()
                        } catch (e: PendingIntent.CanceledException) {
                            e.printStackTrace()
                        }
                    }
                    finish()
                }
            })
    }

    /**
     * The throttle state lives in the companion, so every caller of start in the process shares
     * it.
     */
    companion object {
        /**
         * 长度为2,记录最近两次调用的时间,每次调用时移除最早的一次.
         */
        val mHits = LongArray(2)

        /**
         * 两次调用之间的最小间隔(毫秒).
         */
        var duration = 1000
            /**
             * The setter is private, so nothing outside the companion can change the interval.
             */
            private set

        /**
         * 跳转至 登录界面
         * @param context
         */
        fun start(context: Context) {
            // Shifts the history left, dropping the oldest entry, before the current time goes
            // into the last slot.
            System.arraycopy(
                mHits, 1, mHits, 0,
                mHits.size - 1
            )
            mHits[mHits.size - 1] = SystemClock.uptimeMillis()
            // Launches only if the older of the two recorded calls is more than duration ago.
            // Example: calls at 5000 and 5600 give [5000, 5600], and 5000 < 4600 is false, so the
            // second call is skipped. A skipped call still records its time.
            if (mHits[0] < SystemClock.uptimeMillis() - duration) {
                val intent = Intent(context, LoginActivity::class.java)
                // These flags clear any existing task, so the login screen becomes the only
                // activity in the task.
                intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                context.startActivity(intent)
            }
        }
    }
}
