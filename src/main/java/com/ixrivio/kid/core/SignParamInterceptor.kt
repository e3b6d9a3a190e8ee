/*
 * Appends an MD5 sign parameter to POST form requests and GET requests that carry a non-empty
 * token; every other request passes through unchanged. All parameters except token go into a
 * TreeMap so they are ordered by name, are written as JSON with Gson, and are joined as
 * data=JSON&token=TOKEN for KMD5Util to hash. The original parameters, token included, stay in the
 * request.
 */
package com.ixrivio.kid.core

import com.ixrivio.kid.utilities.security.KMD5Util
import com.google.gson.Gson
import java.io.IOException
import java.util.TreeMap
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response

class SignParamInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var originalRequest = chain.request()

        val requestBody: RequestBody? = originalRequest.body()
        val method: String = originalRequest.method()
        var token: String? = ""
        if (method == "POST" && requestBody is FormBody) {

            val params = TreeMap<String, String>()
            //遍历requestBody中的参数 放到TreeMap中（token除外）

            for (j in 0 until requestBody.size()) {

                //requestBody.encodedName(j) 参数名
                //requestBody.encodedValue(j) 参数值
                if (requestBody.encodedName(j) != "token") {
                    // A repeated name keeps only its last value in the signed map, e.g. a=1&a=2
                    // signs {"a":"2"}, while both pairs stay in the rebuilt body.
                    params[requestBody.encodedName(j)] = requestBody.encodedValue(j)
                } else {
                    token = requestBody.encodedValue(j)
                }

            }
            //拼接成data=参数json&token=token的格式，进行md5签名
            if (!token.isNullOrEmpty()) {
                // E.g. fields b=2, a=1, token=t give data={"a":"1","b":"2"}&token=t, since the
                // TreeMap sorts keys before Gson writes them.
                val md5ParamsStr = "data=${Gson().toJson(params)}&token=${token}"

                val md5NewParamStr = KMD5Util.getMD5String(md5ParamsStr)

                //重新生成FormBody
                when (requestBody) {
                    is FormBody -> {
                        val formBodyBuilder = FormBody.Builder()
                        for (i in 0 until requestBody.size()) {
                            //添加原先的参数
                            formBodyBuilder.addEncoded(
                                requestBody.encodedName(i), requestBody
                                    .encodedValue(i)
                            )
                        }
                        // Only sign is added with encoding; the copied fields keep their
                        // already-encoded text.
                        formBodyBuilder.add("sign", md5NewParamStr)
                        originalRequest = originalRequest.newBuilder().post(formBodyBuilder.build()).build()
                    }
                }
            }

        }else if(method == "GET"){
            val url = originalRequest.url()
            val queryParams = TreeMap<String,String>()
            for (index in 0 until url.querySize()){
                if(url.queryParameterName(index) != "token"){
                    // Query values are decoded here, while the POST branch signs encoded form
                    // values, so the same value can hash differently between the two.
                    queryParams[url.queryParameterName(index)] = url.queryParameterValue(index)
                }else{
                    token = url.queryParameterValue(index)
                }
            }
            if (!token.isNullOrEmpty()){
                val md5ParamsStr = "data=${Gson().toJson(queryParams)}&token=${token}"
                val md5NewParamStr = KMD5Util.getMD5String(md5ParamsStr)
                val newUrl = url.newBuilder().addEncodedQueryParameter("sign",md5NewParamStr).build()
                originalRequest = originalRequest.newBuilder().url(newUrl).build()
            }
        }

        return chain.proceed(originalRequest)

    }
}
