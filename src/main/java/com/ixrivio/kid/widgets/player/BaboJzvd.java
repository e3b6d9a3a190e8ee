package com.ixrivio.kid.widgets.player;

import android.content.Context;

import cn.jzvd.Jzvd;

/**
 * The app's JiaoZi player base. Kotlin reaches cn.jzvd.Jzvd's statics (SAVE_PROGRESS, backPress,
 * setVideoImageDisplayType, CONTAINER_LIST) through this name.
 */
public abstract class BaboJzvd extends Jzvd {

    public BaboJzvd(Context context) {
        super(context);
    }

    /**
     * Stops and releases the playing video; jiaozivideoplayer 7.0.5 calls this releaseAllVideos.
     */
    public static void resetAllVideos() {
        releaseAllVideos();
    }
}
