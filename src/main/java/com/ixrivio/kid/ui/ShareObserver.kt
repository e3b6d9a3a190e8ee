/*
 * Observes a share request. On success it loads the share model into the fragment's share view.
 * When that image load either fails or completes, it hides the loading dialog, stores the model on
 * the fragment and starts the share. shareResp is always set before share() is called. On failure,
 * the base handling runs and the dialog is dismissed.
 */
package com.ixrivio.kid.ui

import android.graphics.drawable.Drawable
import android.os.Handler
import com.ixrivio.kid.core.NormalObserver
import com.ixrivio.kid.model.ShareResp
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ShareObserver(
    private val fragment: H5Fragment
) : NormalObserver<ShareResp>() {

    override fun onSuccess(data: ShareResp?, code: Int, msg: String?, extend: Any?) {
        // A null body does nothing, so the loading dialog stays on screen.
        data?.let { shareModel ->
            fragment.shareView.setData(shareModel, object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    fragment.loading.dismiss()
                    fragment.shareResp = shareModel
                    fragment.share()
                    // Returning false lets Glide carry on with its normal failure handling for the
                    // target.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    fragment.loading.dismiss()
                    fragment.shareResp = shareModel

                    // 延迟300毫秒后再分享
                    Handler().postDelayed({
                        fragment.share()
                    }, 300)

                    // Returning false lets Glide still deliver the drawable to the target.
                    return false
                }
            })
        }
    }

    override fun onFailure(data: ShareResp?, code: Int, msg: String?, extend: Any?) {
        // The base failure handling runs first, and only then is the dialog dismissed.
        super.onFailure(data, code, msg, extend)
        fragment.loading.dismiss()
    }
}
