/*
 * Success callback for a video upload: on the UI thread it hides the loading view, logs and sends
 * the medium id to the pending page callback, then clears that callback so each upload's reply
 * goes out once.
 */
package com.ixrivio.kid.ui

import com.orhanobut.logger.Logger
import org.json.JSONObject

class VideoUploadSuccessHandler(val fragment: H5Fragment) : (String) -> Unit {
    override fun invoke(mediumId: String) {
        fragment.requireActivity().runOnUiThread {
            fragment.loading.hideLoading()
            Logger.d(
                "${fragment.getVideoFunction.toString()}, ${JSONObject().put(
                    "medium_id",
                    mediumId
                )}"
            )
            // If no callback is pending (null), nothing is sent; for example, id "42" is sent as
            // {"medium_id":"42"}.
            fragment.getVideoFunction?.onCallBack(JSONObject().put("medium_id", mediumId).toString())
            fragment.getVideoFunction = null
        }
    }
}
