/*
 * Handles a call from the web page over the JS bridge that sets the native toolbar. The handler
 * parses the JSON payload and sets the title when a "title" key is present. When a "method" key is
 * present, "type" picks what the right toolbar slot shows. Taps on that slot call the page's
 * "method" handler back through fragment.contentView.
 */
package com.ixrivio.kid.ui

import android.view.View
import com.bumptech.glide.Glide
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import org.json.JSONObject

internal class H5SetWebViewToolbarHandler(private val fragment: H5Fragment) : BridgeHandler {
    override fun handler(data: String, function: CallBackFunction) {
        // JSONObject throws JSONException when data is not valid JSON, and nothing here catches
        // it.
        val jsonObj = JSONObject(data)

        // 1.判断是否返回是标题
        if (jsonObj.has("title")) {
            fragment.toolbar.setTitleText(jsonObj.getString("title"))
        }

        // 2.判断是否返回有菜单
        if (jsonObj.has("method")) {
            val method = jsonObj.getString("method")
            // getInt throws if "type" is absent while "method" is present; any value other than 0,
            // 1 or 2 leaves the right slot as it was.
            when (jsonObj.getInt("type")) {
                0 -> {
                    fragment.toolbar.rightImageView.visibility = View.GONE
                    fragment.toolbar.rightTextView.visibility = View.GONE
                }
                1 -> {
                    fragment.toolbar.rightImageView.visibility = View.GONE
                    fragment.toolbar.rightTextView.visibility = View.VISIBLE
                    fragment.toolbar.rightTextView.text = jsonObj.getString("data")
                    // Setting a listener replaces any earlier one, so only the latest "method" is
                    // sent back to the page.
                    fragment.toolbar.rightTextView.setOnClickListener {
                        // 消息给html
                        fragment.contentView.callHandler(method, "", null)
                    }
                }
                2 -> {
                    fragment.toolbar.rightImageView.visibility = View.VISIBLE
                    fragment.toolbar.rightTextView.visibility = View.GONE
                    // "data" is passed to Glide as the image source, and the request is bound to
                    // the image view's lifecycle.
                    Glide.with(fragment.toolbar.rightImageView)
                        .load(jsonObj.getString("data"))
                        .into(fragment.toolbar.rightImageView)
                    fragment.toolbar.rightImageView.setOnClickListener {
                        // 消息给html
                        fragment.contentView.callHandler(method, "", null)
                    }
                }
            }
        }
    }
}
