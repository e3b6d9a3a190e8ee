// Stand-in for StarrySky (com.lzx.starrysky): the entry point. init applies the app's config
// (options, then registry) and makes a fresh player; with() returns that player.
package com.lzx.starrysky;

import android.app.Application;

import com.lzx.starrysky.control.PlayerControl;
import com.lzx.starrysky.registry.StarrySkyRegistry;

public class StarrySky {
    private static PlayerControl player = new PlayerControl(new StarrySkyRegistry());

    public static void init(Application application, StarrySkyConfig config) {
        StarrySkyRegistry registry = new StarrySkyRegistry();
        config.applyOptions(application, new StarrySkyBuilder());
        config.applyStarrySkyRegistry(application, registry);
        player = new PlayerControl(registry);
    }

    public static PlayerControl with() {
        return player;
    }
}
