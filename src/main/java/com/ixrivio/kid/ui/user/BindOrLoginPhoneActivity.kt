/*
 * Runs a phone-number-plus-SMS-code screen that either logs in by mobile or registers a WeChat
 * account against the phone, depending on the "isBind" extra passed by start(). The code button
 * calls UserService.sendCode and then starts a 60-second countdown. The submit button checks the
 * inputs, then calls login() or bindPhone(); both send their response to loginSuccess().
 * loginSuccess() stores the session through UserManager, opens the next screens and closes this
 * one. Every request shares one loading dialog, and onDestroy stops the countdown.
 */
package com.ixrivio.kid.ui.user

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.InputType
import androidx.databinding.DataBindingUtil
import com.ixrivio.kid.R
import com.ixrivio.kid.controllers.UserManager
import com.ixrivio.kid.core.NormalObserver
import com.ixrivio.kid.core.ioMain
import com.ixrivio.kid.databinding.ActivityPhoneBindBinding
import com.ixrivio.kid.model.CommonResp
import com.ixrivio.kid.model.LoginResp
import com.ixrivio.kid.model.WeChatInfo
import com.ixrivio.kid.service.UserService
import com.ixrivio.kid.ui.BaseActivity
import com.ixrivio.kid.ui.H5Activity
import com.ixrivio.kid.ui.main.MainActivity
import com.ixrivio.kid.utilities.H5Url
import com.ixrivio.kid.utilities.NetUtil
import com.ixrivio.kid.utilities.hideKeyboard
import com.ixrivio.kid.utilities.setThrottleClickListener
import com.ixrivio.kid.utilities.showLongToast
import com.ixrivio.kid.widgets.ProgressLoading
import cn.jpush.android.api.JPushInterface
import java.util.regex.Pattern

class BindOrLoginPhoneActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any listener or timer callback can read it.
     */
    private lateinit var binding: ActivityPhoneBindBinding

    /**
     * One dialog instance is handed to every NormalObserver, so all requests reuse it.
     */
    private val loadingDialog by lazy {
        ProgressLoading(this)
    }

    /**
     * Counts down 60 000 ms in 1 000 ms steps, and onTick shows whole seconds left. For example,
     * 59 400 ms shows "59秒". The button stays disabled until onFinish re-enables it and restores
     * its label.
     */
    private val countDownTimer by lazy {
        object : CountDownTimer(1 * 60 * 1000L, 1000L) {
            override fun onFinish() {
                binding.getCodeBtn.text = "发送验证码"
                binding.getCodeBtn.isEnabled = true
            }

            override fun onTick(milis: Long) {
                binding.getCodeBtn.text = "${milis / 1000}秒"
                binding.getCodeBtn.isEnabled = false
            }
        }

    }

    companion object {
        /**
         * The extra keys must match the ones read in onCreate and bindPhone. When weChatInfo is
         * left null, the bind path never sends a request.
         */
        fun start(context: Context, isBind: Boolean, weChatInfo: WeChatInfo? = null) {
            context.startActivity(Intent(context, BindOrLoginPhoneActivity::class.java).apply {
                putExtra("weChatInfo", weChatInfo)
                putExtra("isBind", isBind)
            })
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_phone_bind)

        binding.lifecycleOwner = this
        // If the extra is absent, the flag defaults to false, which selects the login path.
        binding.isBind = intent.getBooleanExtra("isBind", false)

        binding.toolbar.leftImageView.setOnClickListener { finish() }

        binding.serviceTv.setOnClickListener {
            H5Activity.start(this, H5Url.H5_USER_AGREEMENT, "用户协议")
        }

        binding.phoneEt.setInputType(InputType.TYPE_CLASS_NUMBER)
        binding.codeEt.setInputType(InputType.TYPE_CLASS_NUMBER)

        // Only the phone format is checked before requesting a code.
        binding.getCodeBtn.setThrottleClickListener {
            if (!isPhoneValidate()) {
                this@BindOrLoginPhoneActivity.showLongToast("手机号填写不正确")
                return@setThrottleClickListener
            }
            val phone = binding.phoneEt.text.toString()
            UserService.sendCode(phone, 1)
                .compose(ioMain(this))
                .subscribe(object : NormalObserver<CommonResp?>(loadingDialog) {
                    override fun onSuccess(data: CommonResp?, code: Int, msg: String?, tag: Any?) {
                        this@BindOrLoginPhoneActivity.showLongToast("验证码已发送")
                        binding.codeEt.requestFocus()
                        // Sets the label right away so it doesn't show the old text before the
                        // first tick.
                        binding.getCodeBtn.text = "60秒"
                        countDownTimer.start()
                    }
                })
        }

        // The checks run in order: network, then inputs, then hiding the keyboard, and only then
        // the chosen request.
        binding.button.setOnClickListener {
            if (!NetUtil.isNetwork()) {
                this@BindOrLoginPhoneActivity.showLongToast("网络不给力")
                return@setOnClickListener
            }
            val phone = binding.phoneEt.text.toString()
            val code = binding.codeEt.text.toString()
            // The code only has to be non-empty, while the phone must be exactly 11 digits.
            if (!isSmsValidate() || !isPhoneValidate()) {
                this@BindOrLoginPhoneActivity.showLongToast("手机号或验证码输入错误")
                return@setOnClickListener
            }
            this@BindOrLoginPhoneActivity.hideKeyboard()

            // isBind is compared with true, so a null value falls through to login.
            if (binding.isBind == true) {
                bindPhone(phone, code)
            } else {
                login(phone, code)
            }
        }

    }

    private fun login(phone: String, code: String) {
        // Parsing to Int drops leading zeros, so "0123" is sent as 123.
        val codeInt = code.toInt()
        // The push registration ID goes to the server with the login request.
        val registrationID = JPushInterface.getRegistrationID(this)
        UserService.mobileLogin(phone, codeInt, registrationID)
            .compose(ioMain(this))
            .subscribe(object : NormalObserver<LoginResp?>(loadingDialog) {
                override fun onSuccess(data: LoginResp?, code: Int, msg: String?, tag: Any?) {
                    loginSuccess(data)
                }
            })
    }

    private fun bindPhone(phone: String, code: String) {
        // Agreement consent is required only on the bind path. Without it, the user gets a toast
        // and no request is sent.
        if (binding.check.isChecked) {
            val weChatInfo = intent.getParcelableExtra<WeChatInfo?>("weChatInfo")
            // A missing weChatInfo extra makes the tap do nothing, with no message shown.
            if (weChatInfo != null) {
                val registrationID = JPushInterface.getRegistrationID(this)
                UserService.wechatRegister(
                    unionid = weChatInfo.uid,
                    openid = weChatInfo.openid,
                    mobile = phone, code = code.toInt(),
                    pushid = registrationID,
                    headimgurl = weChatInfo.avatar,
                    nickname = weChatInfo.name,
                    province = weChatInfo.prov,
                    city = weChatInfo.city
                )
                    .compose(ioMain(this))
                    .subscribe(object : NormalObserver<LoginResp?>(loadingDialog) {
                        override fun onSuccess(
                            data: LoginResp?,
                            code: Int,
                            msg: String?,
                            tag: Any?
                        ) {
                            loginSuccess(data)
                        }
                    })
            }
        } else {
            showLongToast("请先勾选同意用户协议")
            return
        }
    }

    private fun loginSuccess(data: LoginResp?) {
        // A null response skips the login and leaves this screen open.
        if (data == null)
            return
        UserManager.getInstance().login(data)

        // A status of 0 builds a two-entry array with MainActivity first. Any other status opens
        // MainActivity alone.
        val intents = if (data.status == 0) {//没有baby
            arrayOf(Intent(this, MainActivity::class.java),
                H5Activity(this, H5Url.H5_ADD_BABY, "添加宝宝"))
        } else {
            arrayOf(Intent(this, MainActivity::class.java))
        }
        // getActivities starts the array as a back stack, with the last entry on top.
        val pendingIntent =
            PendingIntent.getActivities(this, 0, intents, 0)

        try {
            pendingIntent.send()
        } catch (e: PendingIntent.CanceledException) {
            e.printStackTrace()
        }
        // The screen closes whether or not send() succeeded.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops pending ticks from writing to the button after the activity is gone.
        countDownTimer.cancel()
    }

    private fun isPhoneValidate(): Boolean {
        return parsePhone(binding.phoneEt.text.toString())
    }

    private fun isSmsValidate(): Boolean {
        return binding.codeEt.text.toString().isNotEmpty()
    }

    /**
     * matches() needs the whole string to be exactly 11 digits. For example, "1380013800" has 10
     * digits and fails, and a "+86" prefix also fails.
     */
    private fun parsePhone(mobile: String): Boolean {
        if (mobile.isEmpty())
            return false
        return Pattern.compile("\\d{11}").matcher(mobile).matches()
    }
}
