// Stand-in for SmartRefreshLayout's OnRefreshListener, written from its callers (not the library's code).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public interface OnRefreshListener {
    void onRefresh(SmartRefreshLayout refreshLayout);
}
