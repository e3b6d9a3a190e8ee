package com.ixrivio.kid.core

import com.orhanobut.logger.Logger
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each request's method and URL, and the answer's status; bodies are left unread.
 */
class LoggerInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        Logger.d("${request.method()} ${request.url()}")
        val response = chain.proceed(request)
        Logger.d("${response.code()} ${request.url()}")
        return response
    }
}
