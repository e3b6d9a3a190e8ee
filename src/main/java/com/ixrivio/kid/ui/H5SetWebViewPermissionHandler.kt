package com.ixrivio.kid.ui

import android.Manifest
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * util: 初始化webView 回调
 */

internal class H5SetWebViewPermissionHandler(private val fragment: H5Fragment) : BridgeHandler{
    /**
     * Asks for both location permissions; requireActivity throws if the fragment is detached when
     * the page calls this.
     */
    override fun handler(data: String, function: CallBackFunction) {
        RxPermissions(fragment.requireActivity())
            .request(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION)
            .subscribe(LocationPermissionConsumer(fragment,function))
    }
}
