/*
 * Retrofit service for the home, category, news article, activity and coupon endpoints. Each call
 * returns an RxJava Observable of the shared HttpResult wrapper, so no request is sent until the
 * Observable is subscribed.
 */
package com.solvotra.tea.http

import com.common.dxlib.network.HttpResult
import com.solvotra.tea.entity.ArticleCatEntity
import com.solvotra.tea.entity.ArticleDetailUrlEntity
import com.solvotra.tea.entity.ArticleEntity
import com.solvotra.tea.entity.GetBonusEntity
import com.solvotra.tea.entity.HomeEntity
import com.solvotra.tea.entity.MyActivityEntity
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface Api {
    @GET("category")
    fun getCategoryData():Observable<HttpResult<List<HomeEntity.Cat>>>

    @GET("sites")
    fun getHomeData():Observable<HttpResult<HomeEntity>>

    /**
     * Both arguments become query parameters, so type "5" with page 2 requests
     * news?cat_id=5&page=2.
     */
    @GET("news")
    fun getArticles(@Query("cat_id") type:String, @Query("page") page:Int):Observable<HttpResult<ArticleEntity>>

    @GET("news/url/{id}")
    fun getArticleDetail(@Path("id") id: String):Observable<HttpResult<ArticleDetailUrlEntity>>

    @GET("news/cat")
    fun getArticleCats():Observable<HttpResult<ArticleCatEntity>>

    @GET("news/my-active")
    fun getActivities(@Query("page") page: Int): Observable<HttpResult<MyActivityEntity>>

    /**
     * getBonus uses the same path with POST and no body, and its response data stays untyped as
     * Any.
     */
    @GET("common/coupon/{name}")
    fun getHomeBonusList(@Path("name") name: String): Observable<HttpResult<GetBonusEntity>>

    @POST("common/coupon/{name}")
    fun getBonus(@Path("name") name: String): Observable<HttpResult<Any>>
}
