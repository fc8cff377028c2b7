/*
 * Checks which statistics lines PlatformDaemonEventsReporter produces, reading them from
 * EventLogGroup.loggedEvents. The first test covers the three outcomes and the fields each one
 * adds. The second covers a dropped launch and the unresponsive event. That list is shared by
 * every instance, so it is cleared before each test.
 */
package com.intellij.platform.daemon.client.metrics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.jetbrains.app.daemon.client.DaemonEventsReporter.LaunchSource
import com.jetbrains.app.daemon.client.DaemonLaunchResult
import com.jetbrains.app.daemon.client.ExitCode
import java.io.IOException
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.time.Duration.Companion.milliseconds

class PlatformDaemonEventsReporterTest {
  private val reporter = PlatformDaemonEventsReporter()

  @BeforeTest
  fun setUp() {
    EventLogGroup.loggedEvents.clear()
  }

  @Test
  fun `each launch outcome logs a start attempt with its result`() {
    reporter.onDaemonClientStarted("1.2")
    // 1.9 ms is logged as duration_ms=1, so the duration is cut to whole milliseconds rather than
    // rounded.
    reporter.reportLaunchAttempt(LaunchSource.BUNDLED, DaemonLaunchResult.Success, 1, 1, 1.9.milliseconds)
    reporter.reportLaunchAttempt(LaunchSource.BUNDLED, DaemonLaunchResult.Failure(ExitCode(3)), 2, 1, 5.milliseconds)
    // Unlike the case in the second test, an exception from the installed daemon at consecutive
    // attempt 2 is logged.
    reporter.reportLaunchAttempt(LaunchSource.CURRENT_INSTALLED, DaemonLaunchResult.Exception(IOException()), 3, 2, 7.milliseconds)
    val attempt = "daemon.lifecycle start.attempt launch_source="
    assertEquals(
      listOf(
        "${attempt}BUNDLED required_daemon_version=1.2 total_attempts=1 consecutive_attempt=1 duration_ms=1 launch_result=SUCCESS",
        "${attempt}BUNDLED required_daemon_version=1.2 total_attempts=2 consecutive_attempt=1 duration_ms=5 launch_result=FAILURE exit_code=3",
        "${attempt}CURRENT_INSTALLED required_daemon_version=1.2 total_attempts=3 consecutive_attempt=2 duration_ms=7 " +
          "launch_result=EXCEPTION exception_type=java.io.IOException",
      ),
      EventLogGroup.loggedEvents,
    )
  }

  @Test
  fun `first installed launch that threw is not logged and an unresponsive daemon logs no result`() {
    // An exception from the installed daemon at consecutive attempt 1 is dropped.
    reporter.reportLaunchAttempt(LaunchSource.CURRENT_INSTALLED, DaemonLaunchResult.Exception(IOException()), 1, 1, 1.milliseconds)
    // onDaemonClientStarted is never called here, so the version is logged as unknown.
    reporter.reportDaemonUnresponsiveAfterLaunch(LaunchSource.BUNDLED, 4, 2)
    assertEquals(
      listOf("daemon.lifecycle daemon.unresponsive launch_source=BUNDLED required_daemon_version=unknown total_attempts=4 consecutive_attempt=2"),
      EventLogGroup.loggedEvents,
    )
  }
}
