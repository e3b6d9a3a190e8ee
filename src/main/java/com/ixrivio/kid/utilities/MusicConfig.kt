/*
 * Configures the StarrySky player. It adds a URL validation step and a Glide image loader to the
 * registry, turns the player notification on, and supplies the library's system notification
 * factory.
 */
package com.ixrivio.kid.utilities

import android.content.Context

import com.ixrivio.kid.service.RequestMusicUrlValid
import com.ixrivio.kid.widgets.GlideLoader
import com.lzx.starrysky.StarrySkyBuilder
import com.lzx.starrysky.StarrySkyConfig
import com.lzx.starrysky.notification.StarrySkyNotificationManager
import com.lzx.starrysky.registry.StarrySkyRegistry

class MusicConfig :StarrySkyConfig(){
    override fun applyStarrySkyRegistry(context: Context, registry: StarrySkyRegistry?) {
        super.applyStarrySkyRegistry(context, registry)
        // The registry is nullable, so when none is passed, both the validator and the image
        // loader are skipped without error.
        registry?.appendValidRegistry(RequestMusicUrlValid())
        //使用 glide 作为图片加载库
        registry?.registryImageLoader(GlideLoader())

    }

    override fun applyOptions(context: Context, builder: StarrySkyBuilder) {
        builder.setOpenNotification(true)
        super.applyOptions(context, builder)
    }

    override fun getNotificationFactory(): StarrySkyNotificationManager.NotificationFactory {
       // Returns the library's built-in system notification factory.
       return StarrySkyNotificationManager.SYSTEM_NOTIFICATION_FACTORY
    }

}
