/*
 * Provides MtelApiService on top of an OkHttp client that runs HeaderInterceptor and a Gson
 * converter. Both the Retrofit instance and the service are lazy, so the stored config is read
 * once, on first access. After that, a change to the stored domain has no effect on this instance.
 */
package com.valsarex.api

import com.valsarex.pushNotification.AndroidPushNotificationConfig
import com.orhanobut.hawk.Hawk
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient {
    private val headerInterceptor = HeaderInterceptor()
    private val okHttpClient = OkHttpClient.Builder().addInterceptor(headerInterceptor).build()

    // Base URL comes from the stored push notification config
    private val retrofitMtelDomain: Retrofit by lazy {
        val config: AndroidPushNotificationConfig = Hawk.get("PushNotificationConfig")
        Retrofit.Builder()
            .baseUrl("${config.domain}/")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    val mtelApiService: MtelApiService by lazy {
        retrofitMtelDomain.create(MtelApiService::class.java)
    }
}
