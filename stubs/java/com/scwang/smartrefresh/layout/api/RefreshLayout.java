/*
 * Stand-in for SmartRefreshLayout 1.x, which no registry serves: the layout as its listeners see it.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    void finishRefresh();

    void finishLoadMore();
}
