/*
 * Fragment version of the base class, tied to the view lifecycle rather than the fragment's.
 * onCreateView makes a new CompositeDisposable and inflates the layout. onViewCreated binds views
 * and calls initView. onDestroyView disposes the subscriptions and drops the loading layout. Calls
 * made before the first onCreateView subscribe without being tracked, because the composite is
 * still null then.
 */
package com.common.dxlib.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import butterknife.ButterKnife

import com.common.dxlib.network.HttpResult
import com.common.dxlib.rxjava.ErrorTransformer
import com.common.dxlib.rxjava.SchedulersTransformer
import com.common.dxlib.utils.ToastUtils
import com.common.dxlib.widget.SmartLoadingLayout

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

abstract class BaseFragment : Fragment() {

    var loadLayout: SmartLoadingLayout? = null

    private var compositeDisposable: CompositeDisposable? = null

    abstract fun getLayoutId(): Int

    abstract fun initView()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A new composite is made for each view, because a disposed composite would dispose
        // anything added to it right away.
        compositeDisposable = CompositeDisposable()
        // With attachToRoot set to false, container only supplies layout params, and the framework
        // attaches the view.
        return layoutInflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ButterKnife.bind(this, view)
         initView()
    }

    fun showToast(message: String) {
        // The toast is skipped when the fragment has no context, for example when it is detached.
        context?.let {
            ToastUtils.showToast(it.applicationContext, message, Toast.LENGTH_SHORT)
        }
    }

    fun showLoading(view: View) {
        if (null == loadLayout) {
            // Throws if the fragment is not attached to an activity.
            loadLayout = SmartLoadingLayout.createDefaultLayout(activity!!, view)
        }
        loadLayout?.onLoading()
    }

    fun hideLoading() {
        loadLayout?.onDone()
    }

    fun showContent(){
        loadLayout?.onDone()
    }

    fun showEmpty(){
        loadLayout?.onEmpty()
    }

    fun <T> addRxCall(observable: Observable<T>, baseObserver: BaseObserver<T>) {
        observable
                .compose(SchedulersTransformer<T>())
                .subscribe(baseObserver)
        // With a null composite, the subscription still runs but nothing disposes it.
        compositeDisposable?.add(baseObserver)
    }

    /**
     * 有默认错误处理的请求
     */
    fun <T: HttpResult<*>> addRxCallWithErrorHandle(observable: Observable<T>, baseObserver: BaseObserver<T>) {
        observable
                .compose(SchedulersTransformer<T>())
                .compose(ErrorTransformer())
                .subscribe(baseObserver)
        compositeDisposable?.add(baseObserver)
    }

    override fun onDestroyView() {
        // Requests tied to the old view are cut off here, before the fragment itself is destroyed.
        compositeDisposable?.dispose()
        // The loading layout wraps this view; a recreated view gets a new one in showLoading.
        loadLayout = null
        super.onDestroyView()
    }

}
