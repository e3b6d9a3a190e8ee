// Stand-in for StarrySky (com.lzx.starrysky): names the notification style; the stand-in posts none.
package com.lzx.starrysky.notification;

public class StarrySkyNotificationManager {
    public interface NotificationFactory {
    }

    public static final NotificationFactory SYSTEM_NOTIFICATION_FACTORY = new NotificationFactory() {
    };
}
