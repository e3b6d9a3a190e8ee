/*
 * Failure callback for a video upload: on the UI thread it hides the loading view, shows a long
 * toast with the message and clears the pending video page callback.
 */
package com.ixrivio.kid.ui

import com.ixrivio.kid.utilities.Contexts

class VideoUploadFailureHandler(private val fragment: H5Fragment) : (String) -> Unit {
    override fun invoke(msg: String) {
        fragment.requireActivity().runOnUiThread {
            fragment.loading.hideLoading()
            Contexts.showLongToast(fragment.requireContext(), "上传失败,$msg")
            fragment.getVideoFunction = null
        }
    }
}
