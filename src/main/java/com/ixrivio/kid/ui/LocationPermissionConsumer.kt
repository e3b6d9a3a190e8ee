/*
 * Takes the result of a location permission request for one page bridge call and either starts a
 * location lookup or answers the page directly.
 */
package com.ixrivio.kid.ui

import com.ixrivio.kid.utilities.BooleanExt
import com.ixrivio.kid.utilities.Otherwise
import com.ixrivio.kid.utilities.WithData
import com.github.lzyzsd.jsbridge.CallBackFunction
import io.reactivex.functions.Consumer
import org.json.JSONObject

class LocationPermissionConsumer(
    private val fragment: H5Fragment,
    private val function: CallBackFunction
) : Consumer<Boolean> {
    override fun accept(success: Boolean) {

        // Granted asks for the location; refused answers the page success 2.
        val ext: BooleanExt<Unit> = if (success) WithData(fragment.getLocation(function)) else Otherwise
        if (ext is Otherwise) {
            function.onCallBack(JSONObject().put("success", 2).toString())
        } else {
            (ext as WithData<Unit>).data
        }
    }
}
