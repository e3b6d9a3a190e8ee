/*
 * Adds a nonce_str parameter holding the current time in milliseconds to POST form bodies and GET
 * query strings, then passes the request on down the OkHttp chain.
 */
package com.ixrivio.kid.core

import com.orhanobut.logger.Logger
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class ParamInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val requestbody = request.body()

        if (request.method() == "POST" && requestbody is FormBody) {
            Logger.d("POSTqingqiu")
            val builder = FormBody.Builder() //复制原有的已编码参数，生成新的请求体
            // Existing fields are copied with addEncoded so that their already-encoded names and
            // values are not encoded a second time.
            for (i in 0 until requestbody.size()) {
                builder.addEncoded(requestbody.encodedName(i), requestbody.encodedValue(i))
            }
            builder.add("nonce_str", "" + System.currentTimeMillis())
            // A FormBody cannot be changed in place, so the request is rebuilt around the new
            // body.
            request = request.newBuilder()
                    .post(builder.build())
                    .build()

        } else if (request.method() == "GET") { //拦截get请求，添加请求参数
            Logger.d("GETqingqiu")
            val url = request.url().newBuilder()
                    .addEncodedQueryParameter("nonce_str", "" + System.currentTimeMillis())
                    .build()
            request = request.newBuilder()
                    .url(url)
                    .build()

        }
        // Any other request, such as a multipart POST, reaches this point unchanged.
        return chain.proceed(request)
    }
}
