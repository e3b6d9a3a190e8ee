/*
 * Checks that requests from the shared gsonService client always carry nonce_str and carry a sign
 * only when a token is given. Before each test, TestServer's handler is swapped for one that
 * records every /api/test/ request as an ordered map of decoded parameters. The handler is put
 * back after the test. expectedSign recomputes the signature from the recorded parameters, so the
 * test compares it with what the client sent.
 */
package com.ixrivio.kid.core

import com.google.gson.Gson
import com.ixrivio.kid.TestServer
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.TreeMap

@RunWith(RobolectricTestRunner::class)
class SignParamInterceptorTest {
    /**
     * A form POST and a query GET, so parameters are checked both in a body and in a URL; form
     * declares b before a.
     */
    interface Api {
        @FormUrlEncoded
        @POST("api/test/form")
        fun form(@Field("b") b: String, @Field("a") a: String, @Field("token") token: String): Call<ResponseBody>

        @GET("api/test/query")
        fun query(@Query("a") a: String, @Query("token") token: String?): Call<ResponseBody>
    }

    private val received = mutableListOf<Map<String, String>>()

    @Before
    fun serve() {
        // Reading url opens the port and sets the base-URL property before the client is first
        // built.
        TestServer.url
        TestServer.handler = handler@{ exchange ->
            // Other screens' requests still in flight go to the API replacement.
            if (!exchange.requestURI.path.startsWith("/api/test/")) return@handler TestServer.api.handle(exchange)
            // A GET brings its parameters in the raw query and a POST in its form body; both are
            // k=v pairs joined by &.
            val raw = exchange.requestURI.rawQuery ?: exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            // associate keeps arrival order, which the key-order check relies on; a repeated key
            // keeps its last value.
            received += raw.split("&").associate {
                val (k, v) = it.split("=", limit = 2)
                k to URLDecoder.decode(v, "UTF-8")
            }
            // 2 is the byte length of the body {}.
            exchange.sendResponseHeaders(200, 2)
            exchange.responseBody.use { it.write("{}".toByteArray()) }
        }
    }

    @After
    fun restore() {
        TestServer.handler = TestServer.api::handle
    }

    private fun expectedSign(params: Map<String, String>): String {
        // For b=2, a=1, token=tk, nonce_str=n, TreeMap sorts the rest to
        // {"a":"1","b":"2","nonce_str":"n"}; the MD5 of data=<that>&token=tk is then written as
        // lowercase hex.
        val data = Gson().toJson(TreeMap(params - "token" - "sign"))
        val md5 = MessageDigest.getInstance("MD5").digest("data=$data&token=${params["token"]}".toByteArray())
        return md5.joinToString("") { "%02x".format(it) }
    }

    @Test
    fun callsWithATokenCarryNonceAndSign() {
        val api = gsonService.create(Api::class.java)
        api.form("2", "1", "tk").execute()
        api.query("1", "tk").execute()

        for (params in received) {
            assertTrue(params.containsKey("nonce_str"))
            assertEquals(expectedSign(params), params["sign"])
        }
        // The client appends token, nonce_str and sign after the declared fields and does not
        // reorder them.
        assertEquals(listOf("b", "a", "token", "nonce_str", "sign"), received[0].keys.toList())
    }

    @Test
    fun callsWithoutATokenAreNotSigned() {
        gsonService.create(Api::class.java).query("1", null).execute()

        assertTrue(received.single().containsKey("nonce_str"))
        assertFalse(received.single().containsKey("sign"))
    }
}
