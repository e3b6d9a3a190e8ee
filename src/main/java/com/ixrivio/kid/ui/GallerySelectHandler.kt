/*
 * Answers a page's gallery bridge call by requesting storage write permission, then storing the
 * page callback on the fragment and opening the picker for all media types in multiple-selection
 * mode.
 */
package com.ixrivio.kid.ui

import android.Manifest
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.tbruyelle.rxpermissions2.RxPermissions

class GallerySelectHandler(private val fragment: H5Fragment) : BridgeHandler {
    override fun handler(data: String?, function: CallBackFunction?) {

        RxPermissions(fragment.requireActivity())
            .requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe {
                // Set before the picker opens, so the fragment holds this call's callback as
                // getFileFunction.
                fragment.getFileFunction = function

                fragment.openGallerySelect(PictureMimeType.ofAll(), PictureConfig.MULTIPLE)
            }
    }

}
