package com.ixrivio.kid

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/**
 * One local HTTP server for the whole test run; the app's base-URL setting points at it before
 * the app's Retrofit client is first built. Each test sets the handler that answers.
 */
object TestServer {
    @Volatile
    var handler: (HttpExchange) -> Unit = { it.sendResponseHeaders(404, -1); it.close() }

    val url: String by lazy {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { handler(it) }
        server.start()
        "http://127.0.0.1:${server.address.port}/".also { System.setProperty("kid.api.url", it) }
    }
}
