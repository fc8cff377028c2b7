/*
 * Runs PlatformDaemonClientUpdateChecker against a local TestHttpServer reached through
 * daemon.update.host. It checks the query, the user agent and the decoded delay. It also checks
 * that an unparsable body and a refused connection both surface as UpdateCheckHttpException
 * carrying the cause's message.
 */
package com.intellij.platform.daemon.client.updates

import com.intellij.openapi.application.ApplicationInfo
import com.jetbrains.app.daemon.client.updates.TestHttpServer
import com.jetbrains.app.daemon.client.updates.TestHttpServer.Companion.CHECK_PATH
import com.jetbrains.app.daemon.client.updates.UpdateCheckHttpException
import java.io.IOException
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

class PlatformDaemonClientUpdateCheckerTest {
  /**
   * The extra message key has to be skipped when the body is decoded.
   */
  private val server = TestHttpServer(body = """{"checkDelay": 60, "message": "ignored"}""")
  private val checker = PlatformDaemonClientUpdateChecker()

  @BeforeTest
  fun setUp() {
    // The host is read at each check, so setting the property here is enough.
    System.setProperty("daemon.update.host", server.url)
  }

  @AfterTest
  fun tearDown() {
    server.close()
    System.clearProperty("daemon.update.host")
  }

  @Test
  fun `sends the encoded reason, repeated failures and user agent and decodes the delay`() = runBlocking {
    // Form encoding turns the space into + and & into %26. A trigger count of 1 sends no
    // failedLaunches, while 3 sends it.
    assertEquals(60, checker.checkForUpdates("a b&c", 1).checkDelay)
    checker.checkForUpdates("launch_failure", 3)
    assertEquals(listOf("$CHECK_PATH?reason=a+b%26c", "$CHECK_PATH?reason=launch_failure&failedLaunches=3"), server.requests)
    val appInfo = ApplicationInfo.getInstance()
    // Built from ApplicationInfo's build and strict version; only the text up to os.name and its
    // semicolon is compared.
    val userAgent = "IntelliJ Platform (${appInfo.build.asString()}) / ${appInfo.strictVersion} (${System.getProperty("os.name")}; "
    assertTrue(server.userAgent!!.startsWith(userAgent), server.userAgent)
  }

  @Test
  fun `a body that is not the response or a refused connection fails the check`() = runBlocking {
    server.body = "<html>"
    val parseFailure = assertFailsWith<UpdateCheckHttpException> { checker.checkForUpdates("x", 1) }
    assertEquals("Checking for updates failed: Failed to parse response", parseFailure.message)

    // Once the server is stopped its port refuses connections, so the next check fails on I/O.
    server.close()
    val refused = assertFailsWith<UpdateCheckHttpException> { checker.checkForUpdates("x", 1) }
    // Coroutines' stack-trace recovery may wrap a copy around the exception, so the IOException is looked up.
    val ioFailure = generateSequence(refused.cause) { it.cause }.filterIsInstance<IOException>().first()
    assertEquals("Checking for updates failed: ${ioFailure.message}", refused.message)
  }
}
