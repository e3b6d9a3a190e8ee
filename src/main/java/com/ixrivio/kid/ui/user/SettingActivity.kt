/*
 * A settings screen that opens H5 pages, logs out, starts the WeChat binding flow, runs the update
 * check and shows whether WeChat and a phone number are bound. onCreate attaches throttled click
 * listeners and sets the version label from APP.updateResp. updateStatus reads
 * UserManager.instance.userInfoResp into the two status labels; it runs from onCreate, onResume
 * and after a successful bind. Binding runs wechatLogin, then the Umeng platform-info callback,
 * then bindWx, which calls UserService.wechatBind and marks the user as bound when a non-null
 * response arrives.
 */
package com.ixrivio.kid.ui.user

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.ixrivio.kid.APP
import com.ixrivio.kid.R
import com.ixrivio.kid.controllers.UserManager
import com.ixrivio.kid.core.NormalObserver
import com.ixrivio.kid.core.ioMain
import com.ixrivio.kid.model.CommonResp
import com.ixrivio.kid.model.WeChatInfo
import com.ixrivio.kid.service.UserService
import com.ixrivio.kid.ui.BaseActivity
import com.ixrivio.kid.ui.H5Activity
import com.ixrivio.kid.utilities.H5Url
import com.ixrivio.kid.utilities.PackageUtil
import com.ixrivio.kid.utilities.createDialog
import com.ixrivio.kid.utilities.processUpdate
import com.ixrivio.kid.utilities.setThrottleClickListener
import com.ixrivio.kid.utilities.showLongToast
import com.ixrivio.kid.widgets.ProgressLoading
import com.ixrivio.kid.widgets.TitleToolbar
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

class SettingActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, SettingActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Lazy, so the ProgressLoading is created only when bindWx first subscribes and hands it to
     * NormalObserver.
     */
    private val loadingDialog by lazy { ProgressLoading(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        val toolbar = findViewById<TitleToolbar>(R.id.toolbar)
        toolbar.leftImageView.setThrottleClickListener(View.OnClickListener {
            finish()
        })

        findViewById<Button>(R.id.logout).setThrottleClickListener(View.OnClickListener {
            // logOut runs only from the dialog's click callback; finish then closes this screen.
            createDialog("确定注销当前用户吗？", DialogInterface.OnClickListener { _, _ ->
                UserManager.instance.logOut()
                finish()
            }).show()
        })

        findViewById<FrameLayout>(R.id.bind_phone).setThrottleClickListener(View.OnClickListener {
            H5Activity.start(this@SettingActivity, H5Url.H5_CHANGE_PHONE, "手机号绑定")
        })

        findViewById<FrameLayout>(R.id.about_me).setThrottleClickListener(View.OnClickListener {
            H5Activity.start(this@SettingActivity, H5Url.H5_ABOUT_US, "关于我们")
        })

        findViewById<FrameLayout>(R.id.bind_wechat).setThrottleClickListener(View.OnClickListener {
            // Login starts only when wechat is exactly 0.
            if (UserManager.instance.userInfoResp.wechat == 0) {
                wechatLogin()
            }
        })

        findViewById<FrameLayout>(R.id.address_manager).setThrottleClickListener(View.OnClickListener {
            H5Activity.start(this@SettingActivity, H5Url.H5_ADDRESS_LIST, "地址管理")
        })

        // The bare version name stays when APP.updateResp is null; the branch below replaces it
        // otherwise.
        findViewById<TextView>(R.id.app_update_tv).text = "(${PackageUtil.getVersionName(this)})"

        val info = APP.updateResp
        if (null != info) {
            val versionCode = PackageUtil.getVersionCode(this)
            // Compares the server's version number with the installed version code, so a server
            // value of 12 against an installed 11 shows the new-version text, and 11 against 11
            // shows the up-to-date text.
            if (info.version > versionCode) {
                findViewById<TextView>(R.id.app_update_tv).text = "发现新版本 (${PackageUtil.getVersionName(this)})"
            } else {
                findViewById<TextView>(R.id.app_update_tv).text =
                        "当前已经是最新版本 (${PackageUtil.getVersionName(this)})"
            }
        }

        findViewById<FrameLayout>(R.id.setting).setThrottleClickListener(View.OnClickListener {
            processUpdate()
        })
        // onResume also calls updateStatus right after onCreate, so the labels are filled twice on
        // first launch.
        updateStatus()
    }

    private fun updateStatus() {
        // Any wechat value above 0 counts as bound.
        findViewById<TextView>(R.id.bind_wechat_tv).text =
                if (UserManager.instance.userInfoResp.wechat > 0) "已绑定" else "未绑定"
        val mobile = UserManager.instance.userInfoResp.mobile
        // An empty mobile string shows the unbound text instead of a number.
        if (mobile.isNotEmpty()) {
            // Mask the middle four digits of an 11-digit mobile number
            val text = if (mobile.length == 11) mobile.replaceRange(3, 7, "****")
                .toString() else mobile
            // For example, "13812345678" becomes "138****5678"; a number of any other length is
            // shown unchanged.
            findViewById<TextView>(R.id.phone_tv).text = text
        } else {
            findViewById<TextView>(R.id.phone_tv).text = "未绑定"
        }
    }

    private fun wechatLogin() {
        // Without the WeChat client installed, no auth request is made and only a toast is shown.
        if (UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
            UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
                override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
                    // Null data is ignored without feedback. A missing unionid or openid becomes
                    // an empty string, the other fields stay nullable, and the fifth and sixth
                    // constructor arguments are passed as null.
                    if (null != data) {
                        bindWx(WeChatInfo(
                                data["unionid"].orEmpty(), data["openid"].orEmpty(),
                                data["iconurl"], data["name"], null, null,
                                data["province"], data["city"]
                        ))
                    }
                }

                override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                    showLongToast("登录失败 code=$action")
                }

                override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                    showLongToast("取消登录")
                }

                override fun onStart(platform: SHARE_MEDIA?) {

                }
            })
        } else {
            showLongToast("请先安装微信客户端")
        }

    }

    private fun bindWx(weChatInfo: WeChatInfo) {
        // The current session token from UserManager is sent with the WeChat identity fields, and
        // the call is composed with ioMain(this) before subscribing.
        UserService.wechatBind(
                unionid = weChatInfo.uid, openid = weChatInfo.openid, token = UserManager.instance.token,
                headimgurl = weChatInfo.avatar, nickname = weChatInfo.name, province = weChatInfo.prov,
                city = weChatInfo.city
        ).compose(ioMain(this))
                .subscribe(object : NormalObserver<CommonResp>(loadingDialog) {
                    override fun onSuccess(data: CommonResp?, code: Int, msg: String?, tag: Any?) {
                        // A null response body leaves the bound state unchanged.
                        if (null != data) {
                            // Sets wechat to 1 on the current user info object and assigns it back
                            // to UserManager, so the updateStatus call below shows it as bound.
                            with(UserManager.instance.userInfoResp) {
                                wechat = 1
                                UserManager.instance.userInfoResp = this
                            }
                            updateStatus()
                        }
                    }
                })
    }

    /**
     * Re-reads the user info each time the screen comes back to the foreground, for example after
     * an H5 page opened from here is closed.
     */
    override fun onResume() {
        super.onResume()
        updateStatus()
    }
}
