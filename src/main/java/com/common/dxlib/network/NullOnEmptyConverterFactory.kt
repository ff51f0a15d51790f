/*
 * Wraps the next registered body converter, so it must be added to Retrofit ahead of that
 * converter.
 */
package com.common.dxlib.network

import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * 空的响应体转成 null, 其余交给下一个转换器
 */
class NullOnEmptyConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        val delegate = retrofit.nextResponseBodyConverter<Any>(this, type, annotations)
        // contentLength is -1 when the length is unknown, so a chunked empty body still reaches
        // the delegate.
        return Converter<ResponseBody, Any?> { body -> if (body.contentLength() == 0L) null else delegate.convert(body) }
    }
}
