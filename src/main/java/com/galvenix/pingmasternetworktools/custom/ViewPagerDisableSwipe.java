/*
 * A ViewPager whose swiping can be switched off with setPagingEnabled(false); pages can still be
 * changed in code with setCurrentItem.
 */
package com.galvenix.pingmasternetworktools.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerDisableSwipe extends ViewPager {

    private boolean pagingEnabled = true;

    public ViewPagerDisableSwipe(Context context) {
        super(context);
    }

    public ViewPagerDisableSwipe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
