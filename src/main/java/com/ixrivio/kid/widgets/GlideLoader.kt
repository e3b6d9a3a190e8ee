/*
 * Adapts Glide to the image-loader strategy that StarrySky uses. Each loadImage call fetches the
 * url as a Bitmap and reports success or failure only through the given callback.
 */
package com.ixrivio.kid.widgets

import android.content.Context
import android.graphics.Bitmap

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.lzx.starrysky.imageloader.ImageLoaderCallBack
import com.lzx.starrysky.imageloader.ImageLoaderStrategy

class GlideLoader : ImageLoaderStrategy {
    override fun loadImage(context: Context, url: String?, callBack: ImageLoaderCallBack) {
        // submit() starts the request without a view target, so the listener is the only place the
        // result arrives.
        Glide.with(context).asBitmap().load(url).listener(object : RequestListener<Bitmap> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>?,
                isFirstResource: Boolean
            ): Boolean {
                // The GlideException is not forwarded; the callback always gets null here.
                callBack.onBitmapFailed(null)
                // Returning false leaves Glide's own failure handling in place.
                return false
            }

            override fun onResourceReady(
                resource: Bitmap?,
                model: Any?,
                target: Target<Bitmap>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // resource is passed on as is, so the callback may receive null.
                callBack.onBitmapLoaded(resource)
                return false
            }
        }).submit()
    }
}
