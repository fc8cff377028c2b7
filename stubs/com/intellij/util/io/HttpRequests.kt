// Stand-in for the IDE platform's HTTP helper: a plain GET through the JDK.
package com.intellij.util.io

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI

object HttpRequests {
  fun request(url: String) = RequestBuilder(url)

  class RequestBuilder(private val url: String) {
    private var userAgent: String? = null

    fun userAgent(userAgent: String) = apply { this.userAgent = userAgent }

    /** Throws IOException when the connection fails or the status is not 2xx. */
    fun readString(): String {
      val connection = URI(url).toURL().openConnection() as HttpURLConnection
      try {
        userAgent?.let { connection.setRequestProperty("User-Agent", it) }
        if (connection.responseCode !in 200..299) throw IOException("$url answered HTTP ${connection.responseCode}")
        // Always decodes as UTF-8; the platform's readString uses the response's declared charset.
        return connection.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
      } finally {
        connection.disconnect()
      }
    }
  }
}
