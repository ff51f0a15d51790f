/*
 * Retrofit endpoints for device token handling: obtaining a token as an Observable, refreshing it
 * as a blocking-capable Call for use inside an interceptor, and fetching device data.
 */
package com.solvotra.tea.http;

import com.common.dxlib.network.HttpResult;
import com.solvotra.tea.entity.DeviceDataEntity;
import com.solvotra.tea.entity.TokenEntity;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface DeviceDataService {
    @POST("/token/obtain")
    Observable<HttpResult<TokenEntity>> getDeviceToken(@Header("App-Agent") String token);
    /**
     * Returns a plain Call so HeaderInterceptor can run it synchronously with execute().
     */
    @POST("/token/obtain")
    Call<HttpResult> refreshDeviceToken(@Header("App-Agent") String token);
    @GET("/token/base")
    Observable<HttpResult<DeviceDataEntity>> getDeviceData();
}
