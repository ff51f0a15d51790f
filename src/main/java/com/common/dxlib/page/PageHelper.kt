/*
 * Drives paged loading into a RecyclerView list held by an IPage host. The refresh layout's
 * load-more gesture bumps currentPage and asks the host to load, and the host then reports back
 * through handleData or handleErr. handleData always appends, and nothing here clears the list or
 * resets currentPage, so a refresh must do that itself.
 */
package com.common.dxlib.page

import android.support.v7.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

class PageHelper<T>(pager: IPage<T>) {
    var srl: SmartRefreshLayout? = pager.getRefreshLayout()
    var currentPage = 1
    var pager: IPage<T>? = pager

    val page: Int
        get() = currentPage

    interface IPage<T> {
        fun loadData()

        fun showEmptyPage()

        fun getListData(): ArrayList<T>

        fun getRefreshLayout(): SmartRefreshLayout

        val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    }

    /**
     * Load more starts disabled and is only turned on once handleData sees pages remaining.
     */
    init {
        if (srl != null) {
            srl!!.setEnableLoadMore(false)
            // The constructor's pager is used here, not the reassignable property
            srl!!.setOnLoadMoreListener(OnLoadMoreListener {
                currentPage++
                pager.loadData()
            })
        }
    }

    /**
     * Undoes the increment made by the load-more listener so a retry asks for the same page; a
     * failed first page leaves currentPage untouched.
     */
    fun handleErr() {
        if (currentPage > 1) {
            currentPage--
            if (srl != null) {
                srl!!.finishLoadMore()
            }
        }
    }

    fun handleData(data: IPageData<T>) {
        if (currentPage > 1 && srl != null) {
            srl!!.finishLoadMore()
        }
        if (pager != null && pager!!.getListData() != null) {
            pager!!.getListData().addAll(data.listData)
        }
        // With pageTotal 3, landing on page 3 disables load more, while page 2 keeps it enabled.
        if (currentPage >= data.pageTotal) {
            currentPage = data.pageTotal
            if (srl != null) {
                srl!!.setEnableLoadMore(false)
            }
        } else {
            if (srl != null) {
                srl!!.setEnableLoadMore(true)
            }
        }
        if (pager != null && pager!!.adapter != null) {
            pager!!.adapter.notifyDataSetChanged()
        }
        // Checked after appending, so the empty page shows only when the combined list is still
        // empty.
        if (pager != null && pager!!.getListData() != null && pager!!.getListData().size == 0) {
            if (pager != null) {
                pager!!.showEmptyPage()
            }
        }
    }
}
