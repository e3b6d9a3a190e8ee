/*
 * Customises the JzvdStd video player with its own layout and sets the BaboJzvd image display type
 * as the player switches between normal and fullscreen size. When video enters the playing state,
 * any StarrySky audio that is playing is paused.
 */
package com.ixrivio.kid.widgets;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

import com.ixrivio.kid.R;
import com.ixrivio.kid.widgets.player.BaboJzvd;
import com.lzx.starrysky.StarrySky;

public class CustomJZVideoPlayer extends JzvdStd {
    public CustomJZVideoPlayer(Context context) {
        super(context);
    }

    public CustomJZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context){
        super.init(context);
        // Normal size uses FILL_SCROP and fullscreen uses ADAPTER; each switch sets the type before
        // super runs.
        BaboJzvd.setVideoImageDisplayType(BaboJzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP);
    }

    @Override
    public void onStatePlaying() {
        // Super runs first, so the player is already in its playing state before the audio check.
        super.onStatePlaying();
        // 同时只能播放一个。暂停掉其他的。
        if (StarrySky.with().isPlaying()) {
            StarrySky.with().pauseMusic();
        }
    }

    @Override
    public void setScreenFullscreen() {
        BaboJzvd.setVideoImageDisplayType(BaboJzvd.VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER);
        super.setScreenFullscreen();
    }

    @Override
    public void setScreenNormal() {
        BaboJzvd.setVideoImageDisplayType(BaboJzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP);
        super.setScreenNormal();
    }

    @Override
    public void dissmissControlView() {
        super.dissmissControlView();
    }

    @Override
    public int getLayoutId() {
        // Supplies the custom layout that JzvdStd inflates in place of its default one.
        return R.layout.view_jzvd_custom;
    }
}
