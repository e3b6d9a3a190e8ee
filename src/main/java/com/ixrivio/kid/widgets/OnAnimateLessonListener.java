package com.ixrivio.kid.widgets;

import com.ixrivio.kid.model.BaseLessonModel;
import com.lzx.starrysky.provider.SongInfo;

public interface OnAnimateLessonListener {
    /**
     * startPicUrl is a SongInfo, not a URL string.
     */
    void onAnimateLessonDetail(SongInfo startPicUrl, BaseLessonModel baseLessonModel, boolean isSong);
}
