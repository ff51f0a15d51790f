/*
 * Declares the Retrofit endpoints for checkout: settling goods, creating an order, listing orders,
 * and fetching one order's detail, payment parameters and logistics by its order_sn.
 * orders/settlement has three overloads and orders/create has two, so callers choose by argument
 * types. Buying straight from a goods page sends goods plus is_direct, and settling selected cart
 * rows sends rec_ids. A caller can also supply a ready-made RequestBody. Each call returns an
 * RxJava Observable of HttpResult.
 */
package com.solvotra.tea.http.api

import com.common.dxlib.network.HttpResult
import com.solvotra.tea.entity.CreateOrderEntity
import com.solvotra.tea.entity.LogisticsEntity
import com.solvotra.tea.entity.MyOrderEntity
import com.solvotra.tea.entity.OrderEntity
import com.solvotra.tea.entity.PayEntity
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface Order {
    // 详情结算
    @FormUrlEncoded
    @POST("orders/settlement")
    fun getSettlement(@Field("goods") goods: String, @Field("is_direct") isDirect: Int): Observable<HttpResult<OrderEntity>>

    // 列表结算
    @FormUrlEncoded
    @POST("orders/settlement")
    fun getSettlement(@Field("rec_ids") ids: String): Observable<HttpResult<OrderEntity>>

    /**
     * This overload is not form-encoded, so the RequestBody is sent unchanged with its own content
     * type and the caller must build the whole settlement payload.
     */
    @POST("orders/settlement")
    fun getSettlement(@Body body: RequestBody): Observable<HttpResult<OrderEntity>>

    // 创建订单
    @FormUrlEncoded
    @POST("orders/create ")
    fun createOrder(@Field("rec_ids") ids: String, @Field("is_direct") isDirect: Int, @Field("goods") goods: String, @Field("pay_code") payCode: String, @Field("address_id") addressId: String, @Field("bonus_id") bonusId: String): Observable<HttpResult<CreateOrderEntity>>

    /**
     * Works like the form overload above, except that the caller supplies the complete body and
     * its content type.
     */
    @POST("orders/create ")
    fun createOrder(@Body body: RequestBody): Observable<HttpResult<CreateOrderEntity>>

    // 获取订单列表
    @GET("orders/class")
    fun getOrderList(@Query("type") type: Int, @Query("page") page: Int): Observable<HttpResult<MyOrderEntity>>

    // 获取订单详情
    @GET("orders/{order_sn}")
    fun getOrderDetail(@Path("order_sn") order_sn: String): Observable<HttpResult<MyOrderEntity.Order>>

    // 获取订单支付参数
    @GET("orders/{order_sn}/paystring")
    fun getPayString(@Path("order_sn") order_sn: String, @Query("pay_id") pay_id: String, @Query("spbill_create_ip") ip: String = ""):
            Observable<HttpResult<PayEntity>>

    // 获取物流信息
    @GET("orders/logistics/{order_sn}")
    fun getLogistics(@Path("order_sn") order_sn: String): Observable<HttpResult<LogisticsEntity>>
}
