/*
 * Funnels every stream error through ExceptionHandle.handleException into the typed onError and
 * ignores completion, so subclasses implement only onNext and that onError.
 */
package com.common.dxlib.base

import com.common.dxlib.network.ExceptionHandle
import io.reactivex.observers.DisposableObserver

/**
 * 请求的观察者: 所有错误都转成 ResponeThrowable 交给 onError
 */
abstract class BaseObserver<T> : DisposableObserver<T>() {

    abstract fun onError(e: ExceptionHandle.ResponeThrowable)

    override fun onError(e: Throwable) {
        onError(ExceptionHandle.handleException(e))
    }

    override fun onComplete() {
    }
}
