/*
 * Shared part of the stand-ins for the two pull-to-refresh libraries (SmartRefreshLayout and
 * jwenfeng's PullToRefreshLayout), which no registry serves: a layout around one scrolling child
 * that starts a refresh when the child, scrolled to its top, is pulled down, and a load-more when
 * the child, scrolled to its end, is pulled up; each stays running until its finish call.
 */
package stubs.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public abstract class PullGestureLayout extends FrameLayout {

    protected boolean canRefresh = true;
    protected boolean canLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private final int touchSlop;

    public PullGestureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    protected abstract void onPullDown();

    protected abstract void onPullUp();

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return pullDirection(ev.getY() - downY) != 0;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            int direction = pullDirection(ev.getY() - downY);
            if (direction > 0) {
                refreshing = true;
                onPullDown();
            } else if (direction < 0) {
                loading = true;
                onPullUp();
            }
        }
        return true;
    }

    /** 1: a refresh may start, -1: a load-more may start, 0: neither. */
    private int pullDirection(float dy) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null || refreshing || loading) {
            return 0;
        }
        if (dy > touchSlop && canRefresh && !child.canScrollVertically(-1)) {
            return 1;
        }
        if (dy < -touchSlop && canLoadMore && !child.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }

    public void finishRefresh() {
        refreshing = false;
    }

    public void finishLoadMore() {
        loading = false;
    }
}
