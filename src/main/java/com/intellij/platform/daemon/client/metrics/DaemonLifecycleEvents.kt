/*
 * Declares the usage-statistics group daemon.lifecycle, with one event per daemon start attempt
 * and one for a daemon that stops answering after launch. Both events carry the source,
 * required-version and attempt-count fields. Only start.attempt adds the duration and outcome
 * fields; as the tests show, exit_code and exception_type appear only for the outcome they
 * describe.
 */
package com.intellij.platform.daemon.client.metrics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.jetbrains.app.daemon.client.DaemonEventsReporter

internal object DaemonLifecycleEvents {
  private val GROUP = EventLogGroup("daemon.lifecycle")

  /**
   * One value for each DaemonLaunchResult case.
   */
  enum class LaunchResult { SUCCESS, FAILURE, EXCEPTION }

  val LAUNCH_SOURCE = EventFields.Enum<DaemonEventsReporter.LaunchSource>("launch_source")
  val REQUIRED_DAEMON_VERSION = EventFields.String("required_daemon_version")
  val TOTAL_ATTEMPTS = EventFields.Int("total_attempts")
  val CONSECUTIVE_ATTEMPT = EventFields.Int("consecutive_attempt")
  val LAUNCH_RESULT = EventFields.Enum<LaunchResult>("launch_result")
  val EXIT_CODE = EventFields.Int("exit_code")
  val EXCEPTION_TYPE = EventFields.Class("exception_type")

  val START_ATTEMPT = GROUP.registerVarargEvent(
    "start.attempt",
    LAUNCH_SOURCE, REQUIRED_DAEMON_VERSION, TOTAL_ATTEMPTS, CONSECUTIVE_ATTEMPT, EventFields.DurationMs,
    LAUNCH_RESULT, EXIT_CODE, EXCEPTION_TYPE,
  )
  val DAEMON_UNRESPONSIVE = GROUP.registerVarargEvent(
    "daemon.unresponsive",
    LAUNCH_SOURCE, REQUIRED_DAEMON_VERSION, TOTAL_ATTEMPTS, CONSECUTIVE_ATTEMPT,
  )
}
