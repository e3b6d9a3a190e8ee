// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): the mark drawn under the selected tab
// (a View laid over the whole title strip).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {
    /**
     * titles: each title's bounds, in the indicator's own coordinates. The selection is on its way
     * from title position to position + 1, offset (0..1) of the way.
     */
    void onPositionChanged(List<Rect> titles, int position, float offset);
}
