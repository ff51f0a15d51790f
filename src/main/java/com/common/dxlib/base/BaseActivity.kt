/*
 * Base activity that inflates the subclass layout, binds views with ButterKnife and then calls
 * initView. It keeps one SmartLoadingLayout for loading, content and empty states, created on
 * first use. Every subscription started through the addRxCall methods goes into one
 * CompositeDisposable, which is disposed in onDestroy. The memory callbacks clear or trim Glide's
 * memory cache.
 */
package com.common.dxlib.base

import android.content.ComponentCallbacks2
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast

import butterknife.ButterKnife

import com.bumptech.glide.Glide
import com.common.dxlib.network.HttpResult
import com.common.dxlib.rxjava.ErrorTransformer
import com.common.dxlib.rxjava.SchedulersTransformer
import com.common.dxlib.utils.ToastUtils
import com.common.dxlib.widget.SmartLoadingLayout

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

abstract class BaseActivity : AppCompatActivity() {
    abstract fun getLayoutId(): Int

    /**
     * 全局使用的loadding
     */
    var loadLayout: SmartLoadingLayout? = null


    /**
     * Activity中请求的管理者
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Null is passed instead of savedInstanceState, so the superclass restores nothing from a
        // previous instance.
        super.onCreate(null)
        setContentView(getLayoutId())
        ButterKnife.bind(this)
        // Runs after binding, so subclasses can use the bound views inside initView.
        initView()
    }

    abstract fun initView()


    /**
     * 低内存可以在 内存非常低的情况下, 清理图片内存
     */
    override fun onLowMemory() {
        super.onLowMemory()
        Glide.get(this).clearMemory()
    }

    /** 
     *  界面切到后台时清空图片内存, 其余级别交给 Glide 按级别裁剪
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        if (ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN == level) {
            Glide.get(this).clearMemory()
        }
        // Runs for every level, including after the full clear for TRIM_MEMORY_UI_HIDDEN.
        Glide.get(this).trimMemory(level)
    }

    fun showLoading(view: View) {
        // The layout wraps only the view from the first call; later calls reuse it and ignore
        // their view argument.
        if (null == loadLayout) {
            loadLayout = SmartLoadingLayout.createDefaultLayout(this, view)
        }
        loadLayout?.onLoading()
    }

    fun hideLoading() {
        loadLayout?.onDone()
    }

    fun showToast(message: String) {
        ToastUtils.showToast(applicationContext, message, Toast.LENGTH_SHORT)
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
        // The observer is tracked after subscribing, so disposing the composite stops callbacks to
        // a destroyed activity.
        compositeDisposable.add(baseObserver)
    }

    /**
     * 有默认错误处理的请求
     */
    fun <T: HttpResult<*>> addRxCallWithErrorHandle(observable: Observable<T>, baseObserver: BaseObserver<T>) {
        // The error transformer is applied after the scheduler transformer, and only results of
        // type HttpResult are accepted.
        observable
                .compose(SchedulersTransformer<T>())
                .compose(ErrorTransformer())
                .subscribe(baseObserver)
        compositeDisposable.add(baseObserver)
    }

    override fun onDestroy() {
        // The field is a val, so any call added after this is disposed at once by the already
        // disposed composite.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    /**
     * The single View parameter fits a click handler, and finish() is called whatever view is
     * passed, including null.
     */
    fun onReturn(view: View?) {
        finish()
    }

}
