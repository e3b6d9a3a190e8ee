// Stand-in for StarrySky (com.lzx.starrysky): the player behind StarrySky.with(), over
// android.media.MediaPlayer. It keeps the play list and the current index; playing a song runs the
// registry's Valid hooks in order (they may fill songUrl), then setDataSource(songUrl) and
// prepareAsync, and starts when prepared. Repeat modes: 0 stop after the last song, 1 repeat the
// song, 2 loop the list; skipping wraps around the list. Listeners hear onMusicSwitch,
// onBuffering, onPlayerStart/Pause/Stop, onPlayCompletion and onError (MediaPlayer's what/extra,
// or -1 when the source cannot be set), posted to the main thread. Times are in ms.
package com.lzx.starrysky.control;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.lzx.starrysky.delayaction.Valid;
import com.lzx.starrysky.provider.SongInfo;
import com.lzx.starrysky.registry.StarrySkyRegistry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class PlayerControl {
    private static final int IDLE = 0, BUFFERING = 1, PLAYING = 2, PAUSED = 3;

    private final StarrySkyRegistry registry;
    private final List<OnPlayerEventListener> listeners = new ArrayList<>();
    private List<SongInfo> playList = new ArrayList<>();
    private int index = -1;
    private int repeatMode;
    private int state = IDLE;
    private MediaPlayer player;
    private Handler main;

    public PlayerControl(StarrySkyRegistry registry) {
        this.registry = registry;
    }

    public void playMusic(List<SongInfo> songs, int index) {
        playList = new ArrayList<>(songs);
        playMusicByIndex(index);
    }

    public void playMusicByIndex(int index) {
        SongInfo previous = getNowPlayingSongInfo();
        this.index = index;
        SongInfo song = playList.get(index);
        if (previous != song) {
            emit(l -> l.onMusicSwitch(song));
        }
        state = BUFFERING;
        if (player != null) player.reset();
        emit(l -> l.onBuffering());
        runValid(song, 0);
    }

    public void playMusicById(String songId) {
        for (int i = 0; i < playList.size(); i++) {
            if (playList.get(i).getSongId().equals(songId)) {
                playMusicByIndex(i);
                return;
            }
        }
    }

    /** Plays the song of the list with the same id, or adds the song to the list and plays it. */
    public void playMusicByInfo(SongInfo info) {
        for (int i = 0; i < playList.size(); i++) {
            if (playList.get(i).getSongId().equals(info.getSongId())) {
                playMusicByIndex(i);
                return;
            }
        }
        playList.add(info);
        playMusicByIndex(playList.size() - 1);
    }

    public void pauseMusic() {
        if (state != PLAYING) return;
        player.pause();
        state = PAUSED;
        emit(l -> l.onPlayerPause());
    }

    /** Resumes a paused song; a stopped or failed current song plays again from its start. */
    public void restoreMusic() {
        if (state == PAUSED) {
            start();
        } else if (state == IDLE && getNowPlayingSongInfo() != null) {
            playMusicByIndex(index);
        }
    }

    public void stopMusic() {
        if (state == IDLE) return;
        if (player != null) player.reset();
        state = IDLE;
        emit(l -> l.onPlayerStop());
    }

    public void skipToNext() {
        if (!playList.isEmpty()) playMusicByIndex((index + 1) % playList.size());
    }

    public void skipToPrevious() {
        if (!playList.isEmpty()) playMusicByIndex((index - 1 + playList.size()) % playList.size());
    }

    public void seekTo(long position) {
        if (state == PLAYING || state == PAUSED) player.seekTo((int) position);
    }

    public SongInfo getNowPlayingSongInfo() {
        return index >= 0 && index < playList.size() ? playList.get(index) : null;
    }

    public String getNowPlayingSongId() {
        SongInfo song = getNowPlayingSongInfo();
        return song != null ? song.getSongId() : "";
    }

    public List<SongInfo> getPlayList() {
        return playList;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public boolean isPlaying() {
        return state == PLAYING;
    }

    public boolean isPaused() {
        return state == PAUSED;
    }

    /** Nothing loaded: never played, stopped, finished or failed. */
    public boolean isIdea() {
        return state == IDLE;
    }

    public long getPlayingPosition() {
        return state == PLAYING || state == PAUSED ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return state == PLAYING || state == PAUSED ? player.getDuration() : 0;
    }

    public void addPlayerEventListener(OnPlayerEventListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removePlayerEventListener(OnPlayerEventListener listener) {
        listeners.remove(listener);
    }

    private void runValid(SongInfo song, int i) {
        if (song != getNowPlayingSongInfo() || state != BUFFERING) return; // switched or stopped meanwhile
        if (i == registry.valids.size()) {
            prepare(song);
            return;
        }
        registry.valids.get(i).doValid(song, new Valid.ValidCallback() {
            @Override
            public void finishValid() {
                runValid(song, i + 1);
            }

            @Override
            public void doActionDirect() {
                runValid(song, registry.valids.size());
            }
        });
    }

    private void prepare(SongInfo song) {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(mp -> start());
            player.setOnCompletionListener(mp -> complete());
            player.setOnErrorListener((mp, what, extra) -> {
                fail(what, "MediaPlayer error " + what + "/" + extra);
                return true;
            });
        }
        try {
            player.setDataSource(song.getSongUrl());
        } catch (IOException | RuntimeException e) {
            fail(-1, String.valueOf(e));
            return;
        }
        player.prepareAsync();
    }

    private void start() {
        player.start();
        state = PLAYING;
        emit(l -> l.onPlayerStart());
    }

    private void complete() {
        SongInfo song = getNowPlayingSongInfo();
        state = IDLE;
        emit(l -> l.onPlayCompletion(song));
        if (repeatMode == 1) {
            playMusicByIndex(index);
        } else if (repeatMode == 2 || index + 1 < playList.size()) {
            skipToNext();
        }
    }

    private void fail(int code, String message) {
        if (player != null) player.reset();
        state = IDLE;
        emit(l -> l.onError(code, message));
    }

    /** Tells the listeners later, on the main thread, as the library's player events arrive. */
    private void emit(Consumer<OnPlayerEventListener> event) {
        if (main == null) main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            for (OnPlayerEventListener l : new ArrayList<>(listeners)) event.accept(l);
        });
    }
}
