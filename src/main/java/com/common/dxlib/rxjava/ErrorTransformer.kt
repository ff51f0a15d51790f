/*
 * Makes a non-200 HttpResult an error and sends every failure through
 * ExceptionHandle.handleException. The map runs first, so its thrown exception also reaches
 * onErrorResumeNext.
 */
package com.common.dxlib.rxjava

import com.common.dxlib.network.ExceptionHandle
import com.common.dxlib.network.HttpResult
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.functions.Function

class ErrorTransformer<T : HttpResult<*>> :ObservableTransformer<T, T> {
    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        return upstream.map<T>(HandleFuc<T>()).onErrorResumeNext(HttpResponseFunc<T>())
    }

    class HttpResponseFunc<T> : Function<Throwable, Observable<T>> {
        override fun apply(throwable: Throwable): Observable<T> {
            return Observable.error(ExceptionHandle.handleException(throwable))
        }
    }

    class HandleFuc<T : HttpResult<*>> : Function<T, T> {
        override fun apply(t: T): T {
            if (!t.isSuccess) {
                // Code and message are joined without a separator, so code 500 with message "x"
                // gives "500x".
                throw RuntimeException(t.code.toString() + "" + if (null != t.message) t.message else "")
            }
            return t
        }
    }
}
