package com.ixrivio.kid.ui.main

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixrivio.kid.APP
import com.ixrivio.kid.R
import com.ixrivio.kid.controllers.UserManager
import com.ixrivio.kid.core.NormalObserver
import com.ixrivio.kid.core.ioMain
import com.ixrivio.kid.model.UpdateResp
import com.ixrivio.kid.service.UserService
import com.ixrivio.kid.ui.BaseActivity
import com.ixrivio.kid.ui.H5Activity
import com.ixrivio.kid.ui.H5Fragment
import com.ixrivio.kid.ui.child_rearing.ChildRearingFragment
import com.ixrivio.kid.ui.user.MineFragment
import com.ixrivio.kid.utilities.H5Url
import com.ixrivio.kid.utilities.PackageUtil
import com.ixrivio.kid.utilities.EventLogOut
import com.ixrivio.kid.utilities.dip
import com.ttsea.jrxbus2.RxBus2
import com.ttsea.jrxbus2.Subscribe

/**
 * The main screen: four tabs over a 50dp bottom bar, switched by hiding and showing their
 * fragments. The mini player is padded up by the bar's height so it sits above it.
 */
class MainActivity : BaseActivity(bottomPadding = APP.instance().dip(50f)) {

    private lateinit var fragments: List<Fragment>
    private lateinit var tabs: List<TextView>
    private var current = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // All four are added once; after a recreation the restored ones are reused.
        val creators = listOf(
            { ChildRearingFragment() },
            { H5Fragment.newInstance(H5Url.H5_GROW_UP, "成长", 1) },
            { H5Fragment.newInstance(H5Url.H5_SOCIAL, "社区", 1) },
            { MineFragment() }
        )
        val transaction = supportFragmentManager.beginTransaction()
        fragments = creators.mapIndexed { i, create ->
            supportFragmentManager.findFragmentByTag("tab$i")
                ?: create().also { transaction.add(R.id.main_container, it, "tab$i") }
        }
        transaction.commitNow()
        tabs = listOf(R.id.tab_child_rearing, R.id.tab_grow_up, R.id.tab_social, R.id.tab_mine)
            .map { findViewById<TextView>(it) }
        // The mine tab asks a logged-out user to log in instead of switching.
        tabs.forEachIndexed { i, tab ->
            tab.setOnClickListener { if (i != 3 || !UserManager.instance.needToLogin(this)) select(i) }
        }
        RxBus2.getInstance().register(this)
        openUrl(intent)
        // The update the server offers, read by the settings screen and processUpdate.
        UserService.update(PackageUtil.getVersionCode(this)).compose(ioMain(this))
            .subscribe(object : NormalObserver<UpdateResp>(showToast = false) {
                override fun onSuccess(data: UpdateResp?, code: Int, msg: String?, tag: Any?) {
                    APP.updateResp = data
                }
            })
    }

    override fun onStart() {
        super.onStart()
        // The first switch waits for the fragments' views: H5Fragment's onHiddenChanged uses its
        // web view.
        if (current < 0) select(fragments.indexOfFirst { !it.isHidden }.coerceAtLeast(0))
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus2.getInstance().unRegister(this)
    }

    /** After a logout nothing of the old user stays shown: the mine tab is left for the feed. */
    @Subscribe
    fun onRxBusEvent(event: EventLogOut) {
        if (current == 3) select(0)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        openUrl(intent)
    }

    private fun select(index: Int) {
        current = index
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { i, fragment ->
            if (i == index) transaction.show(fragment) else transaction.hide(fragment)
        }
        // A logout comes while settings cover this screen, after its state was saved.
        transaction.commitNowAllowingStateLoss()
        tabs.forEachIndexed { i, tab ->
            tab.setTextColor(if (i == index) Color.parseColor("#E65100") else Color.parseColor("#666666"))
        }
    }

    // A deep link's URI, forwarded by LauncherActivity, opens in an H5 page.
    private fun openUrl(intent: Intent?) {
        val url = intent?.getStringExtra("url")
        if (!url.isNullOrEmpty()) H5Activity.start(this, url, "")
    }
}
