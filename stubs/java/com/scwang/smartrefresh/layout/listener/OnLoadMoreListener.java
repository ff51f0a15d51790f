// Stand-in for SmartRefreshLayout's OnLoadMoreListener, written from its callers (not the library's code).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(SmartRefreshLayout refreshLayout);
}
