// Stand-in for StarrySky (com.lzx.starrysky): the app's setup hooks, applied by StarrySky.init.
package com.lzx.starrysky;

import android.content.Context;

import com.lzx.starrysky.notification.StarrySkyNotificationManager;
import com.lzx.starrysky.registry.StarrySkyRegistry;

public class StarrySkyConfig {
    public void applyOptions(Context context, StarrySkyBuilder builder) {
    }

    public void applyStarrySkyRegistry(Context context, StarrySkyRegistry registry) {
    }

    public StarrySkyNotificationManager.NotificationFactory getNotificationFactory() {
        return null;
    }
}
