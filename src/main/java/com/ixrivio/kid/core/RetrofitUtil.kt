/*
 * Builds the app's Retrofit instance: createRetrofit turns a RetrofitParams into an OkHttp client
 * with retry on connection failure plus RxJava2 call adapting, and gsonService fills in Gson
 * params once, on first access.
 */
package com.ixrivio.kid.core

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

private fun createRetrofit(params: RetrofitParams): Retrofit {
    // 使用系统默认的证书与主机名校验
    val okHttpClientBuilder = OkHttpClient.Builder()

    for (interceptor in params.interceptors) {
        okHttpClientBuilder.addInterceptor(interceptor)
    }
    okHttpClientBuilder.retryOnConnectionFailure(true)

    return Retrofit.Builder()
        .baseUrl(params.baseUrl)
        .addConverterFactory(params.converterFactory)
        .addCallAdapterFactory(
            RxJava2CallAdapterFactory.create()
        )
        .client(okHttpClientBuilder.build())
        .build()
}

val gsonService by lazy {
    val retrofitParams = RetrofitParams().apply {
        interceptors.add(ParamInterceptor())
        interceptors.add(SignParamInterceptor())
        interceptors.add(LoggerInterceptor())
        // converterFactory is lateinit, so it must be set here before createRetrofit reads it, or
        // that read throws.
        converterFactory = GsonConverterFactory.create()
    }
    createRetrofit(retrofitParams)
}
