package com.solvotra.tea.http

import android.content.Context
import com.common.dxlib.network.NullOnEmptyConverterFactory
import com.solvotra.tea.constant.Constant
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitHelper {
    @Volatile
    private var singleton: Retrofit? = null
    fun <T> createService(context: Context, cls: Class<T>): T {
        // Double-checked lock so concurrent first calls build only one Retrofit instance. The
        // instance is read once into a local, so a reset on another thread cannot null it here.
        var retrofit = singleton
        if (retrofit == null) {
            synchronized(RetrofitHelper::class.java) {
                retrofit = singleton
                if (retrofit == null) {
                    retrofit = Retrofit.Builder()
                        .client(RequestHelper.genericClient(context.applicationContext))
                        .addConverterFactory(NullOnEmptyConverterFactory())
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .baseUrl(Constant.HOST)
                        .build()
                    singleton = retrofit
                }
            }
        }
        // Services are created fresh each call from the shared Retrofit.
        return retrofit!!.create(cls)
    }
    fun reset(){
        // The next createService builds a new client, picking up any changed host or client
        // settings.
        singleton  = null
    }
}
