package com.ixrivio.kid.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.ixrivio.kid.APP;
import com.ixrivio.kid.R;
import com.ixrivio.kid.utilities.lebo.IUIUpdateListener;
import com.ixrivio.kid.utilities.lebo.MessageDeatail;
import com.lzx.starrysky.provider.SongInfo;

import java.util.LinkedHashMap;
import java.util.List;

import cn.jzvd.JZDataSource;
import cn.jzvd.JzvdStd;

/**
 * Video player for a list of SongInfo items: the data source's urlsMap values are the SongInfo
 * objects (JZMediaExo looks up each one's stream), it starts playing on setUp and plays on to the
 * next item when one ends. It adds a list button, a cast button and the overlay shown while
 * casting.
 */
public class ListVideoPlayer extends JzvdStd implements IUIUpdateListener {

    public View play_list_btn;
    public View play_lelink_btn;
    public View lelinkLayout;

    private OnPlayerListener playerListener;
    private OnAnimateLessonListener onAnimateLessonListener;
    private boolean hideTopContainer;

    public ListVideoPlayer(Context context) {
        super(context);
    }

    public ListVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_list_jzvd_custom;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        play_list_btn = findViewById(R.id.play_list_btn);
        play_lelink_btn = findViewById(R.id.play_lelink_btn);
        lelinkLayout = findViewById(R.id.lelinkLayout);
        play_list_btn.setOnClickListener(v -> playerListener.onListClick());
        play_lelink_btn.setOnClickListener(v -> playerListener.onLeLink());
        // Tapping the cast overlay ends casting and gives the screen back to the local player.
        lelinkLayout.setOnClickListener(v -> {
            lelinkLayout.setVisibility(GONE);
            APP.mLelinkHelper.stop();
        });
    }

    /**
     * Plays playList from position, at once: callers change the item right after setUp. Each key
     * of the data source is the item's number (from 1).
     */
    public void setUp(List<SongInfo> playList, int position, int screen, Class mediaInterfaceClass) {
        LinkedHashMap<String, Object> urlsMap = new LinkedHashMap<>();
        for (int i = 0; i < playList.size(); i++) {
            urlsMap.put(String.valueOf(i + 1), playList.get(i));
        }
        JZDataSource dataSource = new JZDataSource(urlsMap, "");
        dataSource.currentUrlIndex = position;
        setUp(dataSource, screen, mediaInterfaceClass);
        startVideo();
    }

    public boolean isAutoPlayNextVideo() {
        return true;
    }

    public int getRepeatMode() {
        return RepeatMode.REPEAT_MODE_LIST;
    }

    /**
     * Called when the current item is prepared, before it starts playing.
     */
    public void onStatePrepared() {
    }

    @Override
    public void onPrepared() {
        onStatePrepared();
        super.onPrepared();
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        playerListener.onPlaying();
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        int next = jzDataSource.currentUrlIndex + 1;
        // Locked items (language "1111", see AnimateActivity) are not played on to.
        if (isAutoPlayNextVideo() && next < jzDataSource.urlsMap.size()
                && !"1111".equals(((SongInfo) jzDataSource.getValueFromLinkedMap(next)).getLanguage())) {
            changeUrl(next, 0);
        }
    }

    public void pauseVideo() {
        if (state == STATE_PLAYING) {
            mediaInterface.pause();
            onStatePause();
        }
    }

    /**
     * Opens the cast sheet for the current item and position (in seconds); once casting starts, the
     * local player pauses under the cast overlay.
     */
    public void lelink(FragmentManager manager) {
        APP.mLelinkHelper.removeUIUpdateListener(this);
        APP.mLelinkHelper.addUIUpdateListener(this);
        new LelinkBottomFragment().show(manager, "lelink", (SongInfo) jzDataSource.getCurrentUrl(),
                (int) (getCurrentPositionWhenPlaying() / 1000));
    }

    @Override
    public void onUpdate(int what, MessageDeatail deatail) {
        if (what == 20) {
            APP.mLelinkHelper.removeUIUpdateListener(this);
            pauseVideo();
            lelinkLayout.setVisibility(VISIBLE);
        }
    }

    public void setHideTopContainer(boolean hideTopContainer) {
        this.hideTopContainer = hideTopContainer;
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro,
                                        int thumbImg, int bottomPro, int retryLayout) {
        super.setAllControlsVisiblity(hideTopContainer ? INVISIBLE : topCon, bottomCon, startBtn,
                loadingPro, thumbImg, bottomPro, retryLayout);
    }

    public OnPlayerListener getPlayerListener() {
        return playerListener;
    }

    public void setPlayerListener(OnPlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    public OnAnimateLessonListener getOnAnimateLessonListener() {
        return onAnimateLessonListener;
    }

    public void setOnAnimateLessonListener(OnAnimateLessonListener onAnimateLessonListener) {
        this.onAnimateLessonListener = onAnimateLessonListener;
    }

    public interface OnPlayerListener {
        void onListClick();

        void onPlaying();

        void onLeLink();
    }

    public interface RepeatMode {
        int REPEAT_MODE_LIST = 1;
    }
}
