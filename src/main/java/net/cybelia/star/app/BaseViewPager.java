/*
 * Extends the support pager with one switch, mScrollable, that both touch hooks check before
 * handing an event to the normal pager logic. It starts true, so the pager swipes until
 * setScrollable(false) is called.
 */
package net.cybelia.star.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off with {@link #setScrollable(boolean)}.
 */
public class BaseViewPager extends ViewPager {

    private boolean mScrollable = true;

    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * false: touches neither swipe the pages nor are intercepted from the children.
     */
    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The check short-circuits: when swiping is off, the super call is skipped and false is
        // returned, so the pager never starts a drag from this event.
        return mScrollable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves every touch with the child views, so buttons and lists
        // inside a page still work while paging is locked.
        return mScrollable && super.onInterceptTouchEvent(ev);
    }
}
