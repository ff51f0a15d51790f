/*
 * Retrofit service for shared calls: an SMS request sent as form fields, a multipart image upload
 * and a goods list.
 */
package com.solvotra.tea.http

import com.common.dxlib.network.HttpResult
import com.solvotra.tea.entity.GoodsListEntity
import com.solvotra.tea.entity.UploadImgEntity
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface Common {
    @FormUrlEncoded
    @POST("common/sendconfirmmes")
    fun sendSms(@Field("mobile") mobile: String, @Field("type") type: Int): Observable<HttpResult<Any>>

    /**
     * No part name is given here, so the caller must build the whole MultipartBody.Part, including
     * its form field name and file name.
     */
    @Multipart
    @POST("common/uploading")
    fun uploadCommonImg(@Part file: MultipartBody.Part): Observable<HttpResult<UploadImgEntity>>

    @GET("goods/like")
    fun getRecommedGoods(): Observable<HttpResult<List<GoodsListEntity.Goods>>>
}
