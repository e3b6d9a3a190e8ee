// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): the view that hosts a navigator
// and passes it the page changes.
package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class MagicIndicator extends FrameLayout {
    private CommonNavigator navigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonNavigator getNavigator() {
        return navigator;
    }

    public void setNavigator(CommonNavigator navigator) {
        this.navigator = navigator;
        removeAllViews();
        navigator.build();
        addView(navigator, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** The selection is on its way from page position to position + 1, offset (0..1) of the way. */
    public void onPageScrolled(int position, float offset) {
        navigator.onPageScrolled(position, offset);
    }

    public void onPageSelected(int position) {
        navigator.onPageSelected(position);
    }
}
