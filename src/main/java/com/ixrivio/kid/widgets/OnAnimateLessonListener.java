/*
 * Callback that carries a SongInfo, its BaseLessonModel and a success flag for a lesson-detail
 * animation.
 */
package com.ixrivio.kid.widgets;

import com.ixrivio.kid.model.BaseLessonModel;
import com.lzx.starrysky.provider.SongInfo;

public interface OnAnimateLessonListener {
    void onAnimateLessonDetail(SongInfo songInfo, BaseLessonModel lesson, boolean success);
}
