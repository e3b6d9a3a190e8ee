// Stand-in for StarrySky (com.lzx.starrysky): a hook run before a song plays (e.g. to resolve its
// URL). It calls finishValid() to go on to the next hook (then play), or doActionDirect() to play
// at once.
package com.lzx.starrysky.delayaction;

import com.lzx.starrysky.provider.SongInfo;

public interface Valid {
    void doValid(SongInfo songInfo, ValidCallback callback);

    interface ValidCallback {
        void finishValid();

        void doActionDirect();
    }
}
