/*
 * Paged list fragment built on PageHelper. initView makes the list, wraps it in the subclass
 * adapter, creates the helper, shows loading over the helper's srl and loads the first page.
 * loadData asks getObservable for the helper's current page. It then hands the result to
 * handleData or the failure to handleErr. The IPage overrides give the helper the adapter, the
 * list and the load callback.
 */
package com.common.dxlib.base

import android.support.v7.widget.RecyclerView

import com.common.dxlib.network.ExceptionHandle
import com.common.dxlib.network.HttpResult
import com.common.dxlib.page.IPageData
import com.common.dxlib.page.PageHelper

import io.reactivex.Observable

abstract class PageFragment<T> : BaseFragment(), PageHelper.IPage<T> {
    private var rvAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null
    /**
     * Throws if read before initView has set the adapter.
     */
    override val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
        get() = rvAdapter!!

    private var list: ArrayList<T>? = null
    override fun getListData(): ArrayList<T> = list!!


    private var pageHelper: PageHelper<T>? = null

    abstract fun createAdapter(sources: List<T>): RecyclerView.Adapter<RecyclerView.ViewHolder>

    override fun initView() {
        list = ArrayList()
        // The adapter is given the same list object that getListData returns.
        rvAdapter = createAdapter(list!!)
        // The list and adapter are set before the helper gets this, so its IPage getters do not
        // throw.
        pageHelper = PageHelper(this)
        showLoading(pageHelper?.srl!!)
        loadData()
    }

    override fun loadData() {
        // page is read at call time, so each call requests whatever page the helper currently
        // holds.
        addRxCallWithErrorHandle(getObservable(pageHelper?.page!!), object : BaseObserver<HttpResult<IPageData<T>>>() {
            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                hideLoading()
                showToast(e.message!!)
                pageHelper?.handleErr()
            }

            override fun onNext(t: HttpResult<IPageData<T>>) {
                hideLoading()
                // Throws if the result has no data.
                pageHelper?.handleData(t.data!!)
            }
        })
    }

    abstract fun getObservable(page: Int): Observable<HttpResult<IPageData<T>>>

    /**
     * Does nothing here; subclasses can override it to show an empty state.
     */
    override fun showEmptyPage() {

    }
}
