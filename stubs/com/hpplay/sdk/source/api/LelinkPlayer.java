// Stand-in for the Lelink casting SDK (com.hpplay.sdk.source): no network. Browsing finds the receivers
// named in the JVM system property "kid.lelink.receivers" (comma-separated, none by default); connect,
// play, seek, volume and stop on one succeed and leave their last state in the public fields.
package com.hpplay.sdk.source.api;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.ArrayList;
import java.util.List;

public class LelinkPlayer {
    public static final String RECEIVERS_SETTING = "kid.lelink.receivers";

    public static LelinkServiceInfo connected;
    public static String url;
    public static boolean playing;
    public static int position;
    public static int volume = 50;

    public static List<LelinkServiceInfo> browse() {
        List<LelinkServiceInfo> found = new ArrayList<>();
        for (String name : System.getProperty(RECEIVERS_SETTING, "").split(",")) {
            if (!name.trim().isEmpty()) found.add(new LelinkServiceInfo(name.trim()));
        }
        return found;
    }

    /** Connects to a receiver that browsing finds; false for any other. */
    public static boolean connect(LelinkServiceInfo info) {
        if (!browse().contains(info)) return false;
        connected = info;
        return true;
    }

    /** Plays a URL on the connected receiver; false when none is connected or there is no URL. */
    public static boolean play(String url) {
        if (connected == null || url == null || url.isEmpty()) return false;
        LelinkPlayer.url = url;
        playing = true;
        position = 0;
        return true;
    }

    public static void seekTo(int position) {
        LelinkPlayer.position = position;
    }

    public static void volumeUp() {
        volume = Math.min(100, volume + 10);
    }

    public static void volumeDown() {
        volume = Math.max(0, volume - 10);
    }

    public static void stop() {
        playing = false;
    }
}
