// Stand-in for base-rvadapter's HeaderAndFooterWrapper (com.zhy.adapter.recyclerview.wrapper), written from its callers
// (not the library's code): the header views come first, then the wrapped adapter's rows.
package com.zhy.adapter.recyclerview.wrapper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub takes header views only. The library's wrapper also takes footer views and places them
 * after the wrapped adapter's rows.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class HeaderAndFooterWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER_TYPE = 100000;
    private final List<View> headers = new ArrayList<>();
    private final RecyclerView.Adapter inner;

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        inner = adapter;
    }

    public void addHeaderView(View view) {
        headers.add(view);
    }

    @Override
    public int getItemViewType(int position) {
        return position < headers.size() ? HEADER_TYPE + position : inner.getItemViewType(position - headers.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= HEADER_TYPE) {
            return new ViewHolder(headers.get(viewType - HEADER_TYPE));
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= headers.size()) {
            inner.onBindViewHolder(holder, position - headers.size());
        }
    }

    @Override
    public int getItemCount() {
        return headers.size() + inner.getItemCount();
    }
}
