// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): moves the attached MagicIndicators to
// the selected page when the app switches pages itself (no ViewPager).
package net.lucode.hackware.magicindicator;

import android.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

public class FragmentContainerHelper {
    private final List<MagicIndicator> indicators = new ArrayList<>();
    private int selected;
    private ValueAnimator animator;

    public void attachMagicIndicator(MagicIndicator indicator) {
        indicators.add(indicator);
    }

    public void handlePageSelected(int index) {
        handlePageSelected(index, true);
    }

    /** smooth slides the indicator from the old page to the new one. */
    public void handlePageSelected(int index, boolean smooth) {
        if (index == selected) return;
        float from = selected;
        selected = index;
        if (animator != null) animator.cancel();
        for (MagicIndicator indicator : indicators) indicator.onPageSelected(index);
        if (!smooth) return;
        animator = ValueAnimator.ofFloat(from, index).setDuration(200);
        animator.addUpdateListener(a -> {
            float value = (float) a.getAnimatedValue();
            int position = (int) Math.floor(value);
            for (MagicIndicator indicator : indicators) indicator.onPageScrolled(position, value - position);
        });
        animator.start();
    }
}
