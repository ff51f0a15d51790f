/*
 * Converts a request failure into a ResponeThrowable holding a numeric code, a display message and
 * the original throwable as its cause.
 */
package com.common.dxlib.network

import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 把请求中的异常转成带提示文字的 ResponeThrowable
 */
object ExceptionHandle {
    const val UNKNOWN = 1000
    const val PARSE_ERROR = 1001
    const val NETWORK_ERROR = 1002
    const val TIMEOUT_ERROR = 1003
    const val SERVER_ERROR = 1004

    /**
     * Branches are tried in order. An HttpException keeps its HTTP status as the code, so a 404
     * yields code 404 and 网络错误(404). A plain IOException matches no branch and becomes UNKNOWN.
     */
    @JvmStatic
    fun handleException(e: Throwable): ResponeThrowable = when (e) {
        is ResponeThrowable -> e
        is HttpException -> ResponeThrowable(e, e.code(), "网络错误(${e.code()})")
        is JsonParseException, is MalformedJsonException -> ResponeThrowable(e, PARSE_ERROR, "解析错误")
        is ConnectException, is UnknownHostException -> ResponeThrowable(e, NETWORK_ERROR, "连接失败, 请检查网络")
        is SocketTimeoutException -> ResponeThrowable(e, TIMEOUT_ERROR, "连接超时")
        // ErrorTransformer.HandleFuc 抛出的服务器错误, 信息是 code + message
        else -> if (e.javaClass == RuntimeException::class.java && e.message != null)
            // The class test is exact, so an IllegalStateException with a message still falls to
            // UNKNOWN.
            ResponeThrowable(e, SERVER_ERROR, e.message!!)
        else ResponeThrowable(e, UNKNOWN, "未知错误")
    }

    class ResponeThrowable(throwable: Throwable, val code: Int, message: String) : Exception(message, throwable)
}
