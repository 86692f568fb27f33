/*
 * Adds two hooks to ScrollView. Each scroll change is passed to the single registered listener
 * after ScrollView's own handling. A flag decides whether both touch entry points may act.
 */
package com.midavia.weatherapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll position to a listener and whose touch scrolling can be
 * switched off (scrolling from code still works).
 */
public class ObservableScrollView extends ScrollView {

    private ScrollViewListener scrollViewListener;
    private boolean scrollingEnabled = true;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    public int getCurrentY() {
        return getScrollY();
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        // With no listener set, scroll changes are simply not reported.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here while scrolling is off leaves child views receiving their touches.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Refusing the event ignores drags and flings, while scrollTo from code still moves the
        // view.
        return scrollingEnabled && super.onTouchEvent(ev);
    }
}
