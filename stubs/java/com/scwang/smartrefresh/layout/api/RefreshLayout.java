// Stand-in for SmartRefreshLayout's RefreshLayout (com.scwang.smartrefresh.layout.api), which no
// registry here serves: what SmartRefreshLayout offers its callers and hands to its listener.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public interface RefreshLayout {
    void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener);

    void setRefreshHeader(RefreshHeader header);

    void finishRefresh();

    void finishLoadMore();

    void finishLoadMoreWithNoMoreData();

    void setEnableFooterFollowWhenNoMoreData(boolean enabled);

    void setEnableAutoLoadMore(boolean enabled);

    void setEnableLoadMoreWhenContentNotFull(boolean enabled);
}
