// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), written from its callers (not the library's code).
// Wraps one scrolling child: a drag down that starts with the child at its top fires refresh, a drag up that starts
// at its end, or scrolling a RecyclerView child to its end, fires load-more; each fires once until its finish call.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Unlike the library's layout, this stub draws no header or footer and never moves its content
 * during a drag. It only compares where a touch went down and where it came up, and it passes
 * every event on to the child.
 */
public class SmartRefreshLayout extends FrameLayout {
    private final float threshold;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private float downY;
    private boolean atTop;
    private boolean atEnd;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = 60 * getResources().getDisplayMetrics().density;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    /**
     * This only clears the flag, so refresh can fire again. The library's finishRefresh also
     * closes its header with an animation.
     */
    public SmartRefreshLayout finishRefresh() {
        refreshing = false;
        return this;
    }

    public SmartRefreshLayout finishLoadMore() {
        loading = false;
        return this;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        loadMore();
                    }
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                atTop = content == null || !content.canScrollVertically(-1);
                atEnd = content == null || !content.canScrollVertically(1);
                break;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                if (atTop && dy > threshold) {
                    refresh();
                } else if (atEnd && dy < -threshold) {
                    loadMore();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void refresh() {
        if (enableRefresh && !refreshing && refreshListener != null) {
            refreshing = true;
            refreshListener.onRefresh(this);
        }
    }

    private void loadMore() {
        if (enableLoadMore && !loading && loadMoreListener != null) {
            loading = true;
            loadMoreListener.onLoadMore(this);
        }
    }
}
