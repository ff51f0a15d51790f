package com.solvotra.tea.http

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.solvotra.tea.cache.TeaCacheManage
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * App-Agent header value, a JSON object:
 * {"token":"<cached token or empty>","device":"<ANDROID_ID>","platform":"android","version":"<versionName>","os":"<Android release>"}
 * The token-obtaining form leaves out "token".
 */
object RequestHelper {
    @JvmStatic
    fun genericClient(context: Context): OkHttpClient {
        return OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(HeaderInterceptor(context))
                .build()
    }

    @JvmStatic
    fun addCommonHeader(request: Request, context: Context): Request {
        val agent = deviceJson(context)
                .put("token", TeaCacheManage.getInstance(context).getToken() ?: "")
        return request.newBuilder().header("App-Agent", agent.toString()).build()
    }

    @JvmStatic
    fun generateTokenHeader(context: Context): String {
        return deviceJson(context).toString()
    }

    private fun deviceJson(context: Context): JSONObject {
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        return JSONObject()
                .put("device", Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "")
                .put("platform", "android")
                .put("version", version ?: "")
                .put("os", Build.VERSION.RELEASE ?: "")
    }
}
