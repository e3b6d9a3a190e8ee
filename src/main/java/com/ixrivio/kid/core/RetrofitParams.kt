package com.ixrivio.kid.core

import okhttp3.Interceptor
import retrofit2.Converter

internal class RetrofitParams {
    /** The API's base URL; the system property "kid.api.url" points it at another server. */
    var baseUrl: String = System.getProperty("kid.api.url") ?: "https://appapi.example/"
    val interceptors = mutableListOf<Interceptor>()
    /**
     * Must be assigned before createRetrofit reads it, or access throws.
     */
    lateinit var converterFactory : Converter.Factory
}
