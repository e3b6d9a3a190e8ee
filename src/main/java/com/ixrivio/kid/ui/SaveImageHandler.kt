/*
 * Handles a page's save-image call: it reads img_url from the JSON data, requests storage write
 * permission and, only if that is granted, has the fragment save the image. The page callback is
 * not used.
 */
package com.ixrivio.kid.ui

import android.Manifest
import com.ixrivio.kid.utilities.WithData
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.tbruyelle.rxpermissions2.RxPermissions
import org.json.JSONObject

class SaveImageHandler(private val fragment: H5Fragment) : BridgeHandler {
    override fun handler(data: String, function: CallBackFunction?) {

        // Malformed JSON or a missing img_url throws JSONException here, before any permission
        // prompt.
        val url = JSONObject(data).getString("img_url")

        RxPermissions(fragment.requireActivity())
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { granted ->
                // Saves only with the storage permission.
                if (granted) fragment.saveImage(url)
                // This value is built and then discarded as the lambda's result.
                WithData(Unit)
            }
    }

}
