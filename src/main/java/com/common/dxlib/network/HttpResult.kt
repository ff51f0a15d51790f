/*
 * Response envelope whose success is judged solely by code 200.
 */
package com.common.dxlib.network

class HttpResult<T> {
    var code: Int = 0
    var message: String? = null
    var data: T? = null
    val isSuccess: Boolean
        get() = code == 200
}
