/*
 * Stand-in for jwenfeng's pull-to-refresh library, which no registry serves: the layout around a
 * list that calls its BaseRefreshListener on a pull down (refresh) or a pull up at the end
 * (loadMore); see stubs.refresh.PullGestureLayout.
 */
package com.jwenfeng.library.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import stubs.refresh.PullGestureLayout;

public class PullToRefreshLayout extends PullGestureLayout {

    private BaseRefreshListener listener;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshListener(BaseRefreshListener listener) {
        this.listener = listener;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    @Override
    protected void onPullDown() {
        if (listener != null) {
            listener.refresh();
        }
    }

    @Override
    protected void onPullUp() {
        if (listener != null) {
            listener.loadMore();
        }
    }
}
