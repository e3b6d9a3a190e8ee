/*
 * Opens the baby knowledge web page in a screen that hosts its own fragment type instead of the
 * plain H5Activity one.
 */
package com.ixrivio.kid.ui.child_rearing

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixrivio.kid.R
import com.ixrivio.kid.controllers.UserManager
import com.ixrivio.kid.ui.H5Activity
import com.ixrivio.kid.utilities.H5Url

class ChildRearingKnowLedgeActivity : H5Activity() {
    companion object {
        fun start(context: Context) {
            // When needToLogin reports true, the screen is not opened at all.
            if (UserManager.instance.needToLogin(context)) {
                return
            }
            val intent = Intent(context, ChildRearingKnowLedgeActivity::class.java)
            intent.putExtra("url", H5Url.H5_BABY_KNOWLEDGE)
            intent.putExtra("hideNav", 0)
            intent.putExtra("title", "")
            context.startActivity(intent)
        }
    }

    /**
     * The !! reads rely on start having set both url and title; the fragment is attached only on a
     * fresh start, because after recreation the fragment manager already holds the earlier one.
     */
    override fun initView(savedInstanceState: Bundle?) {
        h5Fragment = ChildRearingKnowLedgeFragment.newInstance(intent.getStringExtra("url")!!, intent.getStringExtra("title")!!)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, h5Fragment)
                    .commitNow()
        }
    }
}
