package com.ixrivio.kid

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import server.ApiServer
import java.net.InetSocketAddress

/**
 * One local port for the whole test run, answered by the API replacement; the app's base-URL
 * setting points at it before the app's Retrofit client is first built. A test may set another
 * handler, or close the port.
 */
object TestServer {
    val api = ApiServer()

    @Volatile
    var handler: (HttpExchange) -> Unit = api::handle

    private var server: HttpServer? = null
    private var port = 0

    val url: String by lazy {
        open()
        "http://127.0.0.1:$port/".also { System.setProperty("kid.api.url", it) }
    }

    fun open() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { handler(it) }
            start()
        }
        port = server!!.address.port
    }

    fun close() = server!!.stop(0)
}
