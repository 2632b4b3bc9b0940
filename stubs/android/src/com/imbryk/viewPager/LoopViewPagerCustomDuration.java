// Stand-in for LoopViewPager's LoopViewPagerCustomDuration (not served by the registry): a support ViewPager whose smooth page changes last a set factor of the usual time.
package com.imbryk.viewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Wrapping from the last page to the first is left to the caller (setCurrentItem). The factor
 * works by swapping the ViewPager's private scroller for one that stretches each scroll.
 */
public class LoopViewPagerCustomDuration extends ViewPager {
    private double scrollDurationFactor = 1.0;

    public LoopViewPagerCustomDuration(Context context) {
        this(context, null);
    }

    public LoopViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new Scroller(context, new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, (int) (duration * scrollDurationFactor));
                }
            });
        } catch (ReflectiveOperationException e) {
            // Without the field the pager keeps its usual durations.
        }
    }

    /** 2.0 makes smooth page changes take twice as long. */
    public void setScrollDurationFactor(double scrollFactor) {
        scrollDurationFactor = scrollFactor;
    }
}
