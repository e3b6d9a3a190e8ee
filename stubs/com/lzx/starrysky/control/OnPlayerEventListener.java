// Stand-in for StarrySky (com.lzx.starrysky): player events, called on the main thread.
package com.lzx.starrysky.control;

import com.lzx.starrysky.provider.SongInfo;

public interface OnPlayerEventListener {
    /** Another song became the current one (before it is resolved and buffered). */
    void onMusicSwitch(SongInfo songInfo);

    void onPlayerStart();

    void onPlayerPause();

    void onPlayerStop();

    void onPlayCompletion(SongInfo songInfo);

    /** The current song is being resolved (Valid hooks) and prepared. */
    void onBuffering();

    void onError(int errorCode, String errorMsg);
}
