package com.ixrivio.kid.core

import okhttp3.Interceptor
import retrofit2.Converter

internal class RetrofitParams {
    var baseUrl: String = "https://appapi.example/"
    val interceptors = mutableListOf<Interceptor>()
    /**
     * Must be assigned before createRetrofit reads it, or access throws.
     */
    lateinit var converterFactory : Converter.Factory
}
