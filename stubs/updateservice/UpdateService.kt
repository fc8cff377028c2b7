// Small working replacement for the update service that the daemon client checks: an HTTP server on
// localhost. Arguments: port, then the checkDelay in seconds that every answer carries.
package updateservice

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

fun main(args: Array<String>) {
  val checkDelay = args[1].toLong()
  val server = HttpServer.create(InetSocketAddress("localhost", args[0].toInt()), 0)
  server.createContext("/userland/api/v1/check_for_updates") { exchange ->
    val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
      .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }
    val userAgent = exchange.requestHeaders.getFirst("User-Agent")
    println("reason=${query["reason"]} failedLaunches=${query["failedLaunches"]} userAgent=$userAgent")
    val (status, body) = if (query["reason"] == null) 400 to "reason is missing" else 200 to """{"checkDelay": $checkDelay}"""
    val bytes = body.toByteArray()
    exchange.sendResponseHeaders(status, bytes.size.toLong())
    exchange.responseBody.use { it.write(bytes) }
  }
  server.start()
  println("Update service listening on http://localhost:${server.address.port}")
}
