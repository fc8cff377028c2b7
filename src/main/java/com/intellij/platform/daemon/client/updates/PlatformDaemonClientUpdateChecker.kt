/*
 * Asks an HTTP endpoint on the daemon update host whether an update exists and decodes the JSON
 * reply into UpdateCheckResponse. checkForUpdates switches to the IO dispatcher and builds the URL
 * from reason and trigger count. It sends the request with a user agent naming the IDE build, OS
 * and CPU architecture. Network and decoding failures are rethrown as UpdateCheckHttpException.
 */
package com.intellij.platform.daemon.client.updates

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.util.io.HttpRequests
import com.intellij.util.system.CpuArch
import com.jetbrains.app.daemon.client.updates.DaemonClientUpdateChecker
import com.jetbrains.app.daemon.client.updates.UpdateCheckHttpException
import com.jetbrains.app.daemon.shared.updates.UpdateCheckResponse
import com.jetbrains.app.daemon.shared.updates.daemonUpdateHost
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles update checks for the daemon client using the HTTP API.
 */
class PlatformDaemonClientUpdateChecker : DaemonClientUpdateChecker {
  /**
   * Counts as a snapshot only when the IDE runs from sources.
   */
  override fun isApplicationSnapshot(): Boolean = PluginManagerCore.isRunningFromSources()

  @Suppress("OVERRIDE_DEPRECATION")
  override suspend fun checkForUpdates(reason: String, triggerCount: Int): UpdateCheckResponse {
    return withContext(Dispatchers.IO) {
      // Built outside the try, so an encoding error from buildUrl is not wrapped in
      // UpdateCheckHttpException.
      val url = buildUrl(reason, triggerCount)

      try {
        val responseText =
          HttpRequests.request(url).userAgent(buildUserAgent()).readString()
        lenientJson.decodeFromString<UpdateCheckResponse>(responseText)
      } catch (e: IOException) {
        throw UpdateCheckHttpException("Checking for updates failed: ${e.message}", e)
      } catch (e: Exception) {
        throw UpdateCheckHttpException("Checking for updates failed: Failed to parse response", e)
      }
    }
  }

  @Throws(UnsupportedEncodingException::class)
  private fun buildUrl(reason: String, triggerCount: Int): String = buildString {
    append(daemonUpdateHost)
    append("/userland/api/v1/check_for_updates")
    append("?reason=")
    // Form-encodes the reason, so "a b" becomes "a+b" and cannot break the query string.
    append(URLEncoder.encode(reason, "UTF-8"))

    // the failed launch count is only added for repeated triggers
    if (triggerCount > 1) {
      append("&failedLaunches=")
      // For example, triggerCount 3 appends "&failedLaunches=3".
      append(triggerCount)
    }
  }

  private fun buildUserAgent(): String {
    val appInfo = ApplicationInfo.getInstance()
    val fullBuild = appInfo.build.asString()
    val system = System.getProperty("os.name") ?: "Unknown"
    // Any architecture other than arm64 is reported as x86_64.
    val arch = if (CpuArch.isArm64()) "arm64" else "x86_64"

    // Produces, for example, "IntelliJ Platform (build) / version (Linux; arm64)".
    return "IntelliJ Platform ($fullBuild) / ${appInfo.strictVersion} ($system; $arch)"
  }
}
