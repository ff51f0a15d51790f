/*
 * Declares the Retrofit endpoints for the account area. They cover login by mobile and captcha or
 * by a third-party token, logout, reading and editing the profile, the address book, goods and
 * article favourites, claimable coupons, and static text pages. Several endpoints are shared and
 * told apart only by a parameter. users/collection lists goods or articles by type, users/address
 * serves listing, adding and updating, and common returns a page chosen by id or by a type key.
 * Kotlin default arguments fill these parameters when callers leave them out, so getAboutUs()
 * sends type=about_us and fastLogin sends type=4.
 */
package com.solvotra.tea.http.api

import com.common.dxlib.network.HttpResult
import com.solvotra.tea.entity.ArticleCollectionEntity
import com.solvotra.tea.entity.BonusEntity
import com.solvotra.tea.entity.BuyHelpEntity
import com.solvotra.tea.entity.GoodsCollectionEntity
import com.solvotra.tea.entity.OrderEntity
import com.solvotra.tea.entity.UserInfoEntity
import io.reactivex.Observable
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * updateAddress and addAddress post the same fields to users/address; the only difference is the
 * address_id field that updateAddress adds. deleteAddress uses HTTP DELETE on users/address/{id},
 * while setDefaultAddress uses a plain GET on that same path. updateUserInfo sends each map entry
 * as its own form field, so the caller decides which profile fields are sent. collection passes
 * the type, target id and is_add flag as form fields in a single call.
 */
interface User {
    // 快速登录
    @FormUrlEncoded
    @POST("users/fastlogin")
    fun fastLogin(@Field("mobile") mobile: String, @Field("captcha") captcha: String, @Field("type") type: Int = 4): Observable<HttpResult<Any>>

    // 退出登录
    @GET("users/logout")
    fun logout(): Observable<HttpResult<Any>>

    // 用户信息
    @GET("users")
    fun getUserInfo(): Observable<HttpResult<UserInfoEntity>>

    // 修改用户信息
    @FormUrlEncoded
    @POST("users")
    fun updateUserInfo(@FieldMap map: Map<String, String>): Observable<HttpResult<Any>>

    // 获取地址列表
    @GET("users/address")
    fun getAddressList(): Observable<HttpResult<List<OrderEntity.AddressBean>>>

    // 删除地址
    @DELETE("users/address/{id}")
    fun deleteAddress(@Path("id") id: String): Observable<HttpResult<Any>>

    // 设置默认地址
    @GET("users/address/{id}")
    fun setDefaultAddress(@Path("id") id: String): Observable<HttpResult<Any>>

    // 修改地址
    @FormUrlEncoded
    @POST("users/address")
    fun updateAddress(@Field("consignee") consignee: String, @Field("province") province: String, @Field("city") city: String, @Field("district") district: String, @Field("mobile") mobile: String, @Field("address") address: String, @Field("address_id") address_id: String): Observable<HttpResult<OrderEntity.AddressBean>>

    // 添加地址
    @FormUrlEncoded
    @POST("users/address")
    fun addAddress(@Field("consignee") consignee: String, @Field("province") province: String, @Field("city") city: String, @Field("district") district: String, @Field("mobile") mobile: String, @Field("address") address: String): Observable<HttpResult<OrderEntity.AddressBean>>

    // 商品收藏
    @GET("users/collection")
    fun getGoodsCollectionData(@Query("page") page: Int, @Query("type") type: String = "0"): Observable<HttpResult<GoodsCollectionEntity>>

    // 文章收藏
    @GET("users/collection")
    fun getArticleCollectionData(@Query("page") page: Int, @Query("type") type: String = "1"): Observable<HttpResult<ArticleCollectionEntity>>

    // 收藏
    @FormUrlEncoded
    @POST("users/collection")
    fun collection(@Field("type") type: Int, @Field("collection_id") id: String, @Field("is_add") isAdd: Int): Observable<HttpResult<Any>>

    // 获取可领取优惠券列表
    @GET("users/available")
    fun getBonus(): Observable<HttpResult<BonusEntity>>

    // 购物须知
    @GET("common")
    fun getHtml(@Query("id") id: String): Observable<HttpResult<BuyHelpEntity>>

    // 关于我们
    @GET("common")
    fun getAboutUs(@Query("type") type: String = "about_us"):Observable<HttpResult<BuyHelpEntity>>

    // 用户协议
    @GET("common")
    fun getUserAgreen(@Query("type") type: String = "user_agreement"): Observable<HttpResult<BuyHelpEntity>>

    // 隐私政策
    @GET("common")
    fun getUserPrivet(@Query("type") type: String = "privacy_policy"): Observable<HttpResult<BuyHelpEntity>>

    // 第三方登录
    @FormUrlEncoded
    @POST("users/threelogin")
    fun threelogin(@Field("platform") platform: String, @Field("access_token") access_token: String,@Field("access_uid") access_uid:String): Observable<HttpResult<Any>>
}
