/*
 * Adds common headers to outgoing requests and, on a 403 whose JSON body carries code 1002,
 * refreshes the device token once and replays the request. intercept sends the request, reads the
 * error code, and calls getRequest. getRequest makes a blocking refresh call through a separate
 * Retrofit, stores the new token in TeaCacheManage, and rebuilds the original request with
 * RequestHelper. The retry goes straight to chain.proceed, so a second 403 is returned as is
 * rather than refreshed again.
 */
package com.solvotra.tea.http;

import android.content.Context;

import com.common.dxlib.network.HttpResult;
import com.solvotra.tea.cache.TeaCacheManage;
import com.solvotra.tea.constant.Constant;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 *
 * 拦截器
 */

public class HeaderInterceptor implements Interceptor {
    /**
     * Kept for RequestHelper header building and for the token cache during refresh.
     */
    private Context context;


    public HeaderInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originRequest = chain.request();
        Response response = null;

        //请求已带有 App-Agent 头时直接发送，否则补上公共头
        if (originRequest.header("App-Agent") != null) {
            response = chain.proceed(chain.request());
        } else {
            response = chain.proceed(RequestHelper.addCommonHeader(chain.request(), context));
        }

        if (response.code() == 403) {
            int code = 0;
            try {
                // peekBody reads a copy, so the body stays readable when this response is returned
                // unchanged.
                JSONObject json = new JSONObject(response.peekBody(Long.MAX_VALUE).string());
                // A non-JSON body or a missing "code" field leaves code at 0, so no refresh is
                // tried.
                code = json.getInt("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (code == 1002) {//刷新令牌
                Request request = getRequest(originRequest);
                if (request == null) {
                    return response;
                }
                // The first response is closed before proceeding again so its body and connection
                // are released.
                response.body().close();

                // 重新请求
                return chain.proceed(request);
            }
        }

        return response;
    }

    /**
     * Builds a separate Retrofit without this interceptor, so the refresh call cannot recurse back
     * into intercept. Returns null when no new token came back.
     */
    private Request getRequest(Request originRequest) throws IOException {
        DeviceDataService service = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(Constant.HOST)
                .build().create(DeviceDataService.class);
        Call<HttpResult> call = service.refreshDeviceToken(RequestHelper.generateTokenHeader(context));

        // Runs synchronously on the interceptor's thread; a refusal (no body) or a result without
        // data gives null, and the caller returns the original response.
        HttpResult res = call.execute().body();
        Object data = res == null ? null : res.getData();
        if (data == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(data.toString());
            // If "token" is absent, the exception is only printed, nothing is cached, and the
            // rebuilt request below is still retried.
            String token = json.getString("token");
            TeaCacheManage.Companion.getInstance(context).setToken(token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Rebuilt from originRequest rather than from the response's request, after setToken has
        // run.
        return RequestHelper.addCommonHeader(originRequest, context);
    }
}
