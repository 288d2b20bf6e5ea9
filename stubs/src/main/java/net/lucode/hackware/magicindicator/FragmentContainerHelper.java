// Stand-in for MagicIndicator's FragmentContainerHelper (net.lucode.hackware, not served): moves an
// indicator to a selected index with an animated scroll, for pages that are not a ViewPager.
package net.lucode.hackware.magicindicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class FragmentContainerHelper {
    private final MagicIndicator indicator;
    private int selectedIndex;
    private int duration = 150;
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private ValueAnimator animator;

    public FragmentContainerHelper(MagicIndicator indicator) {
        this.indicator = indicator;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator == null ? new AccelerateDecelerateInterpolator() : interpolator;
    }

    /** Selects index at once and scrolls the indicator there from the previous index. */
    public void handlePageSelected(int index) {
        if (indicator == null || index == selectedIndex) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        // The scroll always starts from the previously selected index, even when a running scroll
        // is cut short; MagicIndicator's own helper starts from the value the cancelled animation
        // had reached, so here the indicator can jump back.
        int from = selectedIndex;
        selectedIndex = index;
        indicator.onPageScrollStateChanged(2);
        indicator.onPageSelected(index);
        animator = ValueAnimator.ofFloat(from, index);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                int position = (int) Math.floor(value);
                indicator.onPageScrolled(position, value - position, 0);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                indicator.onPageScrolled(selectedIndex, 0f, 0);
                indicator.onPageScrollStateChanged(0);
            }
        });
        animator.start();
    }
}
