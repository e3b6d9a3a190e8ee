/*
 * Starts WeChat and Alipay payments from JSON strings and reports the Alipay outcome as RxBus2
 * events and toasts. weChatPay copies JSON fields into a PayReq and sends it through an IWXAPI.
 * aliPay runs PayTask.payV2 on a new thread and posts the result map to mHandler. mHandler then
 * reads resultStatus on the thread it was created on. Because the Handler is built with the
 * instance, construct PayUtils on a thread that has a Looper, and pass an Activity as context
 * before calling aliPay.
 */
package com.ixrivio.kid.utilities

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.ttsea.jrxbus2.RxBus2
import org.json.JSONObject

class PayUtils(val context: Context) {

    private val mHandler = Handler(Handler.Callback {
        if (it.what == ALIPAY_FLAG) {
            // obj is the map returned by payV2 in aliPay, the only sender of ALIPAY_FLAG messages.
            val payResult = PayResult(it.obj as Map<String, String>)
            val resultStatus: String = payResult.resultStatus
            // Only status 9000 counts as success. 8000 posts just the refresh event, while any
            // other status posts the refresh event and then the failed event.
            if (TextUtils.equals(resultStatus, "9000")) {
                RxBus2.getInstance().post(EventPaySuccess)
                showLongToast(context, "支付成功")
            } else {
                // 判断resultStatus 为非"9000"则代表可能支付失败
                RxBus2.getInstance().post(EventPayRefreshOrderStatus)
                // "8000"代表支付结果确认中
                if (TextUtils.equals(resultStatus, "8000")) {
                    showLongToast(context, "支付结果确认中")
                } else {
                    // 其他值判断为支付失败
                    RxBus2.getInstance().post(EventPayFailed)
                    showLongToast(context, "支付失败")
                }
            }
        }
        // Returning false passes the message on to the Handler's own handleMessage. Messages with
        // other what values are not acted on here.
        false
    })

    /*
    * 微信支付
    * */
    fun weChatPay(data: String) {
        //app是否安装微信
        if (!PackageUtil.isAvilible(context, "com.tencent.mm")) {
            showLongToast(context, "尚未安装微信客户端")
            return
        }
        // Any missing key makes getString throw, so no request is sent and only the error toast
        // shows.
        try {
            val json = JSONObject(data)
            val api = WXAPIFactory.createWXAPI(
                context,
                "YOUR_WECHAT_APP_ID"
            ) // 使用WXAPIFactory类建立一个IWXAPI的实例
            val info = PayReq()
            info.appId = json.getString("appid")
            info.partnerId = json.getString("partnerid")
            info.prepayId = json.getString("prepayid")
            info.nonceStr = json.getString("noncestr")
            info.timeStamp = json.getString("timestamp")
            info.packageValue = json.getString("package")
            info.sign = json.getString("sign")
            // The boolean returned by sendReq is not checked, and this method posts no RxBus2
            // event.
            api.sendReq(info)
        } catch (e: Exception) {
            e.printStackTrace()
            showLongToast(context, "支付出现异常")
        }

    }

    fun aliPay(data: String) {
        try {
            // A parse failure of data or a missing pay_params is caught here, before the worker
            // thread starts.
            val json = JSONObject(data)
            val payParams = json.getString("pay_params")
            // 支付宝支付在子线程中调用，结果通过 mHandler 回到主线程
            val alipayRunnable = Runnable {
                // This runs on the worker thread, so the surrounding catch does not cover it. The
                // context must be an Activity here.
                val aliPay = PayTask(context as Activity)
                // payV2 blocks until the Alipay flow ends, which is why it runs off the main
                // thread.
                val result = aliPay.payV2(payParams, true)
                val msg = Message()
                msg.what = ALIPAY_FLAG
                msg.obj = result
                mHandler.sendMessage(msg)
            }
            val payThread = Thread(alipayRunnable)
            payThread.start()
        } catch (e: Exception) {
            showLongToast(context, "支付出现异常")
        }
    }

    companion object {
        /**
         * Message.what tag that mHandler uses to recognise Alipay results.
         */
        private const val ALIPAY_FLAG = 1
    }
}
