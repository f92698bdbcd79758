/*
 * Extends the swipe-to-refresh layout so that a chosen child decides whether a pull-down may
 * start, and so that touches inside an exempt view pass through without refresh handling.
 * onInterceptTouchEvent records whether the touch fell inside targetView, and onTouchEvent reads
 * that flag, so the two methods share state during a gesture.
 */
package com.belmelix.common.view;

import android.content.Context;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {
    private View scrollUpChild;

    public View targetView;
    public boolean touchingTarget;

    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        if (scrollUpChild != null) {
            // Direction -1 asks whether the child can still scroll toward its top; while it can,
            // the layout must not start a refresh.
            return ViewCompat.canScrollVertically(scrollUpChild, -1);
        } else {
            return super.canChildScrollUp();
        }
    }


    public void setScrollUpChild(View view) {
        scrollUpChild = view;
    }

    public static RectF getViewRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The rectangle is in screen coordinates, which matches the raw X/Y values taken from
        // touch events.
        return new RectF(location[0], location[1], location[0]+view.getWidth(), location[1]+view.getHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The parent sees every event here even though this result is discarded; for events
        // outside targetView it is called a second time below.
        super.onInterceptTouchEvent(ev);
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        if (targetView == null) {
            return super.onInterceptTouchEvent(ev);
        } else {
            RectF bounds = getViewRect(targetView);
            boolean isInView = bounds.contains(x, y);
            // This flag is updated on each intercepted event so that onTouchEvent, which does no
            // position check of its own, can refuse events while the touch is inside the target.
            touchingTarget = isInView;
            if (isInView) {
                // 不拦截，不处理刷新
                return false;
            } else {
                return super.onInterceptTouchEvent(ev);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchingTarget) {
            // Returning false leaves the event unconsumed, so it never drives a refresh.
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }
}
