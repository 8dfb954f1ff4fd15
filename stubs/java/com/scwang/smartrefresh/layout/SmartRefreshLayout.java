/*
 * Stand-in for SmartRefreshLayout 1.x, which no registry serves: the layout around a list that
 * calls its OnRefreshListener on a pull down and its OnLoadMoreListener on a pull up at the end;
 * see stubs.refresh.PullGestureLayout. It draws no indicator rows, so their heights change nothing.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import stubs.refresh.PullGestureLayout;

public class SmartRefreshLayout extends PullGestureLayout implements RefreshLayout {

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        canRefresh = enabled;
        return this;
    }

    public SmartRefreshLayout setHeaderHeight(float heightDp) {
        return this;
    }

    public SmartRefreshLayout setFooterHeight(float heightDp) {
        return this;
    }

    @Override
    protected void onPullDown() {
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    @Override
    protected void onPullUp() {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }
}
