package com.ixrivio.kid.ui

import android.Manifest
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * Handles the page's get_location call: asks for the location permissions and answers through
 * LocationPermissionConsumer.
 */

internal class GetLocationHandler(private val fragment: H5Fragment) : BridgeHandler{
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
