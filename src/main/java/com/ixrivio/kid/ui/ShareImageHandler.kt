/*
 * Handles a page's share-image call: it reads img_url and type from the JSON data, requests
 * storage write permission and, if that is granted, passes the URL and a 0/1 mode to the fragment.
 */
package com.ixrivio.kid.ui

import android.Manifest
import com.ixrivio.kid.utilities.WithData
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.tbruyelle.rxpermissions2.RxPermissions
import org.json.JSONObject

class ShareImageHandler(private val fragment: H5Fragment) : BridgeHandler {
    override fun handler(data: String, function: CallBackFunction?) {
        val url = JSONObject(data).getString("img_url")
        // The data is parsed a second time; a missing or non-integer type throws before the
        // permission is requested.
        val state = JSONObject(data).getInt("type")

        RxPermissions(fragment.requireActivity())
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { granted ->
                // With the storage permission, the page callback is kept on the fragment while
                // the image is shared.
                if (granted) {
                    fragment.shareFunction = function
                    // Every type other than 0 becomes 1; for example, 2 or -1 both map to 1.
                    fragment.shareImage(url,if(state == 0) 0 else 1)
                }
                WithData(Unit)
            }
    }

}
