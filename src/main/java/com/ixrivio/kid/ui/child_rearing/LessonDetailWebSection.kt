/*
 * Shows one row holding a BridgeWebView that loads the section's url and answers a "getToken" call
 * from page JavaScript. Binding records the url in contentUrl before loading it. The handler then
 * compares the page currently shown against that url. A matching page gets the UserManager token
 * according to the page's isLogin flag; any other page gets an empty token.
 */
package com.ixrivio.kid.ui.child_rearing

import android.net.Uri
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.ixrivio.kid.R
import com.ixrivio.kid.controllers.UserManager
import com.github.lzyzsd.jsbridge.BridgeWebView

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

import org.json.JSONObject

class LessonDetailWebSection(private val url: String) : StatelessSection(
        SectionParameters.builder().itemResourceId(R.layout.item_lesson_detail_web).build()) {


    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val section = holder as WebSection
        // Must come before loadUrl, so a getToken call from the newly loaded page is checked
        // against this url.
        section.contentUrl = url
        section.web.loadUrl(url)
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return WebSection(view)
    }

    override fun getContentItemsTotal(): Int {
        return 1
    }

    class WebSection(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val web = itemView.findViewById<BridgeWebView>(R.id.web)
        var contentUrl: String? = null

        private fun isContentPage(): Boolean {
            val expected = contentUrl?.let { Uri.parse(it) } ?: return false
            val current = web.url?.let { Uri.parse(it) } ?: return false
            val expectedHost = expected.host ?: return false
            return expectedHost.equals(current.host, ignoreCase = true) &&
                    expected.scheme.equals(current.scheme, ignoreCase = true)
        }

        init {
            web.isVerticalScrollBarEnabled = false
            web.settings.setAppCacheEnabled(true)
            web.settings.setAppCachePath(itemView.context.cacheDir.absolutePath);
            web.settings.domStorageEnabled = true
            web.settings.setJavaScriptEnabled(true)
            val userAgent = web.settings.userAgentString
            web.settings.userAgentString = "$userAgent; Android2"
            // Every reply is a JSON string with a single "token" key.
            web.registerHandler("getToken") { data, function ->
                if (!isContentPage()) {
                    function.onCallBack(JSONObject().put("token", "").toString())
                    return@registerHandler
                }
                // "0" means the page requires a login before the token is handed over
                val isLogin = JSONObject(data).getString("isLogin")
                if (isLogin == "0") {
                    // The token is sent only when needToLogin returns false; otherwise this branch
                    // sends no reply.
                    if (!UserManager.instance.needToLogin(itemView.context)) {
                        val token = UserManager.instance.token
                        function.onCallBack(JSONObject().put("token", token).toString())
                    }
                } else {
                    // Any other isLogin value never prompts for login; a logged-out user simply
                    // gets an empty token.
                    if (UserManager.instance.isLoggedIn()) {
                        val token = UserManager.instance.token
                        function.onCallBack(JSONObject().put("token", token).toString())
                    } else {
                        function.onCallBack(JSONObject().put("token", "").toString())
                    }
                }
            }
        }

    }
}
