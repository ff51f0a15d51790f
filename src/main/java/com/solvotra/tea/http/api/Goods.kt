/*
 * Declares the Retrofit endpoints for browsing goods and managing the shopping cart. They cover
 * category listing, keyword search, goods detail, comment pages, adding to the cart, reading the
 * cart, and changing, deleting or checking cart rows. Every call returns an RxJava Observable that
 * wraps the server reply in HttpResult, and the request is only sent once that Observable is
 * subscribed. Paged calls take the page number as a query parameter. The cart-row calls pass the
 * selected row ids together as one rec_ids form string.
 */
package com.solvotra.tea.http.api

import com.common.dxlib.network.HttpResult
import com.solvotra.tea.entity.CartEntity
import com.solvotra.tea.entity.CartStatusEntity
import com.solvotra.tea.entity.GoodsCommentEntity
import com.solvotra.tea.entity.GoodsDetailEntity
import com.solvotra.tea.entity.GoodsListEntity
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface Goods {
    // 获取商品列表
    @GET("category/{id}")
    fun getGoodsList(@Path("id") catId: String, @Query("page") page: Int ): Observable<HttpResult<GoodsListEntity?>>

    //搜索商品
    @GET("/goods/goods_list/{search_key}")
    fun searchGoodsList(@Path("search_key") searchKey: String, @Query("page") page: Int): Observable<HttpResult<GoodsListEntity>>


    // 获取商品详情
    @GET("goods/{id}")
    fun getGoodsDetail(@Path("id") id: String): Observable<HttpResult<GoodsDetailEntity>>

    // 获取商品评论列表
    @GET("goods/{id}/comment")
    fun getCommentList(@Path("id") id: String, @Query("page") page: Int): Observable<HttpResult<GoodsCommentEntity>>

    // 加入购物车
    @FormUrlEncoded
    @POST("carts")
    fun addCart(@Field("goods_id") goodsId: String, @Field("buy_action") action: Int, @Field("goods_number") num: Int, @Field("spec") specId: String): Observable<HttpResult<Any>>

    // 购物车
    @GET("carts")
    fun getCartData(): Observable<HttpResult<CartEntity>>

    //修改购物车数量
    @FormUrlEncoded
    @POST("carts/{id}")
    fun changeCartNum(@Path("id") id: String, @Field("goods_number") num: Int, @Field("rec_ids") ids: String): Observable<HttpResult<CartStatusEntity>>

    //删除购物车
    @FormUrlEncoded
    @POST("carts/{id}/delete")
    fun deleteCart(@Path("id") id: String, @Field("rec_ids") ids: String): Observable<HttpResult<CartStatusEntity>>

    //选中购物车
    @FormUrlEncoded
    @POST("carts/check-cancel")
    fun selectCart(@Field("action") action: String, @Field("rec_ids") ids: String): Observable<HttpResult<CartStatusEntity>>
}
