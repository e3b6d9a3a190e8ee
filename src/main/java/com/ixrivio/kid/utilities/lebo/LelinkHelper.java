/*
 * Keeps one shared instance holding the devices found, the single connected device and the song
 * being cast: browse and addPinCodeServiceInfo fill the found list, connect replaces the device,
 * and playNetMedia with a SongInfo records the song until stop. update posts each outcome instead
 * of calling the listeners, so even on the main thread they hear of it only after the calling
 * method returns.
 */
package com.ixrivio.kid.utilities.lebo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hpplay.sdk.source.api.LelinkPlayer;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.lzx.starrysky.provider.SongInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Casting through the Lelink SDK. Results go to every registered listener on the main thread, as
 * codes: 1 devices found, 2 scanned device not found, 3 no device found, 10 connected,
 * 12 connect failed, 20 play started, 26 play failed.
 */
public class LelinkHelper {
    private static LelinkHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener may remove itself inside onUpdate, as ListVideoPlayer does,
     * without breaking the loop in update.
     */
    private final List<IUIUpdateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * This class replaces this list rather than editing it, so a list got earlier from getInfos is
     * not changed by later calls here.
     */
    private List<LelinkServiceInfo> infos = new ArrayList<>();
    private final List<LelinkServiceInfo> connectInfos = new ArrayList<>();
    private SongInfo playingSongInfo;

    public static synchronized LelinkHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LelinkHelper();
        }
        return instance;
    }

    public List<LelinkServiceInfo> getInfos() {
        return infos;
    }

    public List<LelinkServiceInfo> getConnectInfos() {
        return connectInfos;
    }

    public SongInfo getPlayingSongInfo() {
        return playingSongInfo;
    }

    public void addUIUpdateListener(IUIUpdateListener listener) {
        listeners.add(listener);
    }

    public void removeUIUpdateListener(IUIUpdateListener listener) {
        listeners.remove(listener);
    }

    public void browse(int type) {
        infos = LelinkPlayer.browse();
        update(infos.isEmpty() ? 3 : 1, null);
    }

    public void stopBrowse() {
        // A browse answers at once, so there is nothing left to stop.
    }

    /** Adds the device a scanned QR code names to the found devices. */
    public void addPinCodeServiceInfo(String code) {
        LelinkServiceInfo info = new LelinkServiceInfo(code);
        // A code counts only if a fresh browse lists an equal device; otherwise code 2 goes out
        // and the found list stays as it was.
        if (!LelinkPlayer.browse().contains(info)) {
            update(2, "未找到投屏设备");
            return;
        }
        // The copy keeps an earlier getInfos result intact, and contains stops duplicates; code 1
        // is sent even when the device was already listed.
        infos = new ArrayList<>(infos);
        if (!infos.contains(info)) infos.add(info);
        update(1, null);
    }

    public void connect(LelinkServiceInfo info) {
        if (LelinkPlayer.connect(info)) {
            connectInfos.clear();
            connectInfos.add(info);
            update(10, null);
        } else {
            update(12, "连接失败");
        }
    }

    public void playNetMedia(SongInfo song, int mediaType, String screenCode) {
        // playingSongInfo changes only on success, so a failed play keeps the previous song; a
        // null song sends a null URL.
        if (LelinkPlayer.play(song == null ? null : song.getSongUrl())) {
            playingSongInfo = song;
            update(20, null);
        } else {
            update(26, "播放失败");
        }
    }

    /**
     * Leaves playingSongInfo untouched, so it may still name a song from an earlier cast.
     */
    public void playNetMedia(String url, int mediaType, String screenCode) {
        if (LelinkPlayer.play(url)) {
            update(20, null);
        } else {
            update(26, "播放失败");
        }
    }

    public void seekTo(int position) {
        LelinkPlayer.seekTo(position);
    }

    public void stop() {
        LelinkPlayer.stop();
        playingSongInfo = null;
    }

    public void voulumeUp() {
        LelinkPlayer.volumeUp();
    }

    public void voulumeDown() {
        LelinkPlayer.volumeDown();
    }

    private void update(int what, String text) {
        MessageDeatail deatail = new MessageDeatail(text);
        handler.post(() -> {
            for (IUIUpdateListener listener : listeners) listener.onUpdate(what, deatail);
        });
    }
}
