package com.ixrivio.kid.ui

import com.ixrivio.kid.utilities.BooleanExt
import com.ixrivio.kid.utilities.Otherwise
import com.ixrivio.kid.utilities.WithData
import com.github.lzyzsd.jsbridge.CallBackFunction
import io.reactivex.functions.Consumer
import org.json.JSONObject

/**
 * Consumes a permission result by asking the fragment for location with the page's callback.
 */
class LocationPermissionConsumer(
    private val fragment: H5Fragment,
    private val function: CallBackFunction
) : Consumer<Boolean> {
    override fun accept(success: Boolean) {

        // Called for both true and false results.
        fragment.getLocation(function)

        val ext: BooleanExt<Unit> = WithData(Unit)
        if (ext is Otherwise) {
            function.onCallBack(JSONObject().put("success", 2).toString())
        } else {
            (ext as WithData<Unit>).data
        }
    }
}
