/*
 * Keeps page swiping switched off until setPagingEnabled(true) is called; while off, both touch
 * hooks return false, so the pager neither intercepts nor consumes touches, which then go to its
 * children and parents.
 */
package com.cyravia.mcm.controls;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MCMViewPager extends ViewPager
{
    private boolean isPagingEnabled = false;

    public MCMViewPager(Context context)
    {
        super(context);
    }

    public MCMViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return this.isPagingEnabled ? super.onInterceptTouchEvent(event) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.isPagingEnabled ? super.onTouchEvent(event) : false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.isPagingEnabled = enabled;
    }
}
