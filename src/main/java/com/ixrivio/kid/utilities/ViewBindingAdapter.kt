/*
 * Data binding adapter that loads an avatar URL into an ImageView through Glide, cropped to a
 * circle. It shows the optional placeholder drawable while loading.
 */
package com.ixrivio.kid.utilities

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import kotlin.jvm.JvmStatic

object ViewBindingAdapter {

    @BindingAdapter(value = ["avatarUrl", "placeHolder"], requireAll = false)
    @JvmStatic
    fun bindAvatarUrl2ImageView(
        imageView: ImageView,
        url: String?,
        placeHolder: Drawable?
    ) {
        // A null url leaves the ImageView untouched, so the placeholder is not applied either.
        if (url != null) {
            Glide.with(imageView)
                .load(url)
                .apply(
                    RequestOptions()
                        .placeholder(placeHolder)
                        .transform(CircleCrop())
                )
                .into(imageView)
        }
    }

}
