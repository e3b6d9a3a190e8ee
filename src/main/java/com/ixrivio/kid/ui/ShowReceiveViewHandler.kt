/*
 * Reads the integer show from the page's JSON and posts it on RxBus2 as an EventShowReceiveView;
 * the callback is not used.
 */
package com.ixrivio.kid.ui

import com.ixrivio.kid.utilities.EventShowReceiveView
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.ttsea.jrxbus2.RxBus2
import org.json.JSONObject

class ShowReceiveViewHandler : BridgeHandler {
    override fun handler(data: String?, function: CallBackFunction?) {
        // A missing or non-integer show throws JSONException, and nothing is posted.
        val show = JSONObject(data).getInt("show")
        RxBus2.getInstance().post(EventShowReceiveView(show))
    }

}
