/*
 * Lets the user pick a nearby device to cast a media url to, working through the app-wide
 * APP.mLelinkHelper. A caller opens it with start, passing a url and a duration. onCreate
 * registers the activity as the helper's IUIUpdateListener and starts a device search. The helper
 * then reports back through onUpdate with numeric codes that fill the list, show messages, start
 * playback of the url, and finally finish with RESULT_OK and the device name. Devices can also be
 * added by scanning a QR code, whose text goes to the helper.
 */
package com.ixrivio.kid.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.ixrivio.kid.APP
import com.ixrivio.kid.R
import com.ixrivio.kid.utilities.lebo.IUIUpdateListener
import com.ixrivio.kid.utilities.lebo.MessageDeatail
import com.ixrivio.kid.utilities.setThrottleClickListener
import com.ixrivio.kid.utilities.showLongToast
import com.ixrivio.kid.widgets.DividerDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo
import com.tbruyelle.rxpermissions2.RxPermissions

import io.github.xudaojie.qrcodelib.CaptureActivity
import kotlinx.android.synthetic.main.activity_le_link.*

class LeLinkActivity : AppCompatActivity(), IUIUpdateListener {

    // Shows each found device by name; tapping one asks the helper to connect, and the outcome
    // arrives later through onUpdate.
    private val adapter = object : BaseQuickAdapter<LelinkServiceInfo, BaseViewHolder>(R.layout.item_lelink) {
        override fun convert(helper: BaseViewHolder, item: LelinkServiceInfo) {
            helper.setText(android.R.id.text1, item.name)
        }
    }.apply { setOnItemClickListener { adapter, _, position -> APP.mLelinkHelper.connect(adapter.getItem(position) as LelinkServiceInfo) } }

    companion object {
        /**
         * Starts this screen for a result with request code 3; the caller gets RESULT_OK with a
         * "deviceName" extra from the code 20 branch, otherwise RESULT_CANCELED.
         */
        fun start(context: Activity, url: String, duration: Int) {
            val intent = Intent(context, LeLinkActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("duration", duration)
            context.startActivityForResult(intent, 3)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_le_link)
        // Preset as cancelled, so leaving by the back arrow or any path other than the code 20
        // branch reports no cast.
        setResult(Activity.RESULT_CANCELED)
        initView()
        browse()
    }

    private fun initView() {
        // Paired with the removal in onDestroy, so the app-wide helper stops calling this activity
        // once it is destroyed.
        APP.mLelinkHelper.addUIUpdateListener(this)
        refresh.setThrottleClickListener(View.OnClickListener { browse() })
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.addItemDecoration(DividerDecoration(Color.GRAY, 1))
        recycler.adapter = adapter
        cannotFound.setThrottleClickListener(View.OnClickListener { H5Activity.start(this, "http://cdn.hpplay.com.cn/h5/app/guide.html?v=100", "找不到可投屏的设备") })
        toolbar.rightImageView.setThrottleClickListener(View.OnClickListener { startScanQrCode() })
        toolbar.leftImageView.setThrottleClickListener(View.OnClickListener { finish() })
    }

    private fun browse() {
        // Clears the old list and shows the spinner before searching; codes 1, 2 and 3 in onUpdate
        // hide it again.
        adapter.setNewData(null)
        loadingView.visibility = View.VISIBLE
        APP.mLelinkHelper.browse(0)
    }

    private fun startScanQrCode() {
        // Opens the scanner with request code 1, which onActivityResult checks for, only when
        // camera permission is granted; a denial does nothing.
        RxPermissions(this)
                .request(android.Manifest.permission.CAMERA)
                .subscribe { granted ->
                    if (granted) startActivityForResult(
                            Intent(
                                    this,
                                    CaptureActivity::class.java
                            ), 1
                    )
                }
    }

    override fun onDestroy() {
        APP.mLelinkHelper.removeUIUpdateListener(this)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The scanner's "result" text is handed to the helper as a pin-code device entry.
            APP.mLelinkHelper.addPinCodeServiceInfo(data?.getStringExtra("result").toString())
        }
    }


    override fun onUpdate(what: Int, deatail: MessageDeatail) {
        when (what) {
            3 -> {
                loadingView.visibility = View.GONE
                adapter.setNewData(null)
                showLongToast("未搜索到能投屏的设备")
            }
            2 -> {
                loadingView.visibility = View.GONE
                showLongToast(deatail.text)
            }

            1 -> {
                loadingView.visibility = View.GONE
                // Replaces the list with the helper's current device infos.
                adapter.setNewData(APP.mLelinkHelper.infos)
            }
            20 -> {
                // Here intent is still the activity's launch intent, because the local val below
                // is not yet in scope; a missing duration seeks to 0.
                APP.mLelinkHelper.seekTo(intent.getIntExtra("duration", 0))

                val intent = Intent()
                // Reports the first connected device's name; if none is connected, the extra is
                // null.
                val info = APP.mLelinkHelper.connectInfos.firstOrNull()
                intent.putExtra("deviceName", info?.name)
                setResult(Activity.RESULT_OK, intent)
                showLongToast("投屏成功")
                finish()
            }
            10 -> {
                // Starts playback of the url that was passed in through start.
                APP.mLelinkHelper.playNetMedia(intent.getStringExtra("url"), 102, null)
            }
            12 -> showLongToast(deatail.text)
            26 -> showLongToast(deatail.text)

        }
    }
}
