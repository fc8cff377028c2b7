/*
 * Serves the update-check tests, which point daemon.update.host at url and then read requests and
 * userAgent. The handler reads status and body on each request, so a test can change them between
 * calls.
 */
package com.jetbrains.app.daemon.client.updates

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * An HTTP server on localhost that answers every request with [status] and [body], and records each
 * request's path with its query and the last User-Agent.
 */
class TestHttpServer(var status: Int = 200, var body: String = """{"checkDelay":3600}""") : AutoCloseable {
    val requests: MutableList<String> = CopyOnWriteArrayList()
    @Volatile
    var userAgent: String? = null

    /**
     * Port 0 lets the system pick a free port, which url reads back.
     */
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
        createContext("/") { exchange ->
            requests += exchange.requestURI.toString()
            userAgent = exchange.requestHeaders.getFirst("User-Agent")
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    val url: String = "http://localhost:${server.address.port}"

    /**
     * After stop, connections to url are refused.
     */
    override fun close() = server.stop(0)

    companion object {
        const val CHECK_PATH = "/userland/api/v1/check_for_updates"
    }
}
