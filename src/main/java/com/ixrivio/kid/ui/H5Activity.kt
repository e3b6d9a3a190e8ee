/*
 * Shows a web page by hosting H5Fragment, set up from the url, title, hideNav and Landscape extras
 * that the companion invoke writes. Landscape 1 makes the window fullscreen with no title, forces
 * hideNav to 1 and locks landscape orientation on every resume. Back leaves the activity once the
 * web view's URL contains the entry URL, and otherwise steps back through web history.
 */
package com.ixrivio.kid.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import com.ixrivio.kid.R
import com.ixrivio.kid.widgets.TitleToolbar
import com.github.lzyzsd.jsbridge.BridgeWebView

open class H5Activity : BaseActivity() {

    lateinit var h5Fragment: H5Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requested before setContentView, which Android requires for window features.
        if (intent.getIntExtra("Landscape", 0) == 1){ // 0关闭 1开启
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        setContentView(R.layout.activity_web)
        initView(savedInstanceState)
    }

    open fun initView(savedInstanceState: Bundle?){
        var url = intent.getStringExtra("url") ?: ""
        var title = intent.getStringExtra("title") ?: ""
        var hideNav = 0 // 1隐藏导航
        // Landscape mode overrides any hideNav extra.
        if (intent.getIntExtra("Landscape", 0) == 1){ // 0关闭 1开启
            hideNav = 1
        }else{
            hideNav = intent.getIntExtra("hideNav", 0)
        }
        h5Fragment = H5Fragment.newInstance(url, title, hideNav)

        // On restore the fragment manager brings back the saved fragment, so the instance built
        // above is not attached. commitNow attaches it synchronously.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, h5Fragment)
                .commitNow()
        }
    }

    override fun onResume() {
        if (intent.getIntExtra("Landscape", 0) == 1) { // 0关闭 1开启
            if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE//横屏
        }
        super.onResume()
    }

    override fun onBackPressed() {
        // Both views come from the fragment's layout, which must already be attached.
        var webView = findViewById<BridgeWebView>(R.id.contentView)
        var toolbar  =  findViewById<TitleToolbar>(R.id.toolbar)

        var enterUrl = intent.getStringExtra("url") ?: ""
        var url = webView.url ?: ""
        if (url.toLowerCase().contains(enterUrl.toLowerCase())) {
            super.onBackPressed()
        }else{
            if (webView.canGoBack()) {
                toolbar.setLeftCloseImageViewVisible(true)
                webView.goBack()
            } else {
                super.onBackPressed()
            }
        }

    }
    companion object {
        fun start(context: Context, url: String, title: String, hideNav: Int = 0, landscape: Int = 0) {
            context.startActivity(H5Activity(context, url, title, hideNav, landscape))
        }

        /**
         * Lets H5Activity(context, ...) build the launch intent. The extra keys must match the
         * ones read above.
         */
        operator fun invoke(context: Context, url: String, title: String, hideNav: Int = 0, landscape: Int = 0): Intent {
            var intent = Intent(context, H5Activity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("hideNav", hideNav)
            intent.putExtra("title", title)
            intent.putExtra("Landscape", landscape)
            return intent
        }

    }
}
