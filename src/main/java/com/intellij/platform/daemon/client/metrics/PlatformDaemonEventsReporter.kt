/*
 * Turns daemon client lifecycle callbacks into statistics events. The version passed to
 * onDaemonClientStarted is stored and attached to every later launch-attempt and unresponsive
 * event, so that call should come first; until then the field reads "unknown". Each launch attempt
 * is logged as one START_ATTEMPT event. Its shared fields come from withLaunchAttemptData, and
 * each launch result adds its own fields.
 */
package com.intellij.platform.daemon.client.metrics

import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.jetbrains.app.daemon.client.DaemonEventsReporter
import com.jetbrains.app.daemon.client.DaemonLaunchResult
import kotlin.time.Duration

internal class PlatformDaemonEventsReporter : DaemonEventsReporter {
  /**
   * Mutable state shared by both report methods; it stays "unknown" if onDaemonClientStarted is
   * never called.
   */
  private var requiredVersion: String = "unknown"

  override fun onDaemonClientStarted(requiredVersion: String) {
    this.requiredVersion = requiredVersion
  }

  @Suppress("OVERRIDE_DEPRECATION")
  override fun reportLaunchAttempt(
    source: DaemonEventsReporter.LaunchSource,
    launchResult: DaemonLaunchResult,
    totalAttempts: Int,
    consecutiveAttempt: Int,
    duration: Duration,
  ) {
    // All three branches log the same event type and differ only in the LAUNCH_RESULT value and
    // one extra field. Failure adds the exit code and Exception adds the throwable's class.
    when (launchResult) {
      is DaemonLaunchResult.Success -> {
        DaemonLifecycleEvents.START_ATTEMPT.log {
          withLaunchAttemptData(source, requiredVersion, totalAttempts, consecutiveAttempt, duration)
          add(DaemonLifecycleEvents.LAUNCH_RESULT.with(DaemonLifecycleEvents.LaunchResult.SUCCESS))
        }
      }
      is DaemonLaunchResult.Failure -> {
        DaemonLifecycleEvents.START_ATTEMPT.log {
          withLaunchAttemptData(source, requiredVersion, totalAttempts, consecutiveAttempt, duration)
          add(DaemonLifecycleEvents.LAUNCH_RESULT.with(DaemonLifecycleEvents.LaunchResult.FAILURE))
          // The numeric value inside the exit code wrapper is what gets logged.
          add(DaemonLifecycleEvents.EXIT_CODE.with(launchResult.exitCode.value))
        }
      }
      is DaemonLaunchResult.Exception -> {
        // the first attempt with the currently installed daemon is not reported
        if (source != DaemonEventsReporter.LaunchSource.CURRENT_INSTALLED || consecutiveAttempt != 1) {
          DaemonLifecycleEvents.START_ATTEMPT.log {
            withLaunchAttemptData(source, requiredVersion, totalAttempts, consecutiveAttempt, duration)
            add(DaemonLifecycleEvents.LAUNCH_RESULT.with(DaemonLifecycleEvents.LaunchResult.EXCEPTION))
            // Only the runtime class of the throwable is recorded, not its message or stack trace.
            add(DaemonLifecycleEvents.EXCEPTION_TYPE.with(launchResult.throwable::class.java))
          }
        }
      }
    }
  }

  /**
   * Adds the fields common to every START_ATTEMPT event to the builder list given by log.
   */
  private fun MutableList<EventPair<*>>.withLaunchAttemptData(
    source: DaemonEventsReporter.LaunchSource,
    requiredVersion: String,
    totalAttempts: Int,
    consecutiveAttempt: Int,
    duration: Duration,
  ) {
    add(DaemonLifecycleEvents.LAUNCH_SOURCE.with(source))
    add(DaemonLifecycleEvents.REQUIRED_DAEMON_VERSION.with(requiredVersion))
    add(DaemonLifecycleEvents.TOTAL_ATTEMPTS.with(totalAttempts))
    add(DaemonLifecycleEvents.CONSECUTIVE_ATTEMPT.with(consecutiveAttempt))
    // Truncates to whole milliseconds, so a 1.9 ms attempt is logged as 1.
    add(EventFields.DurationMs.with(duration.inWholeMilliseconds))
  }

  @Suppress("OVERRIDE_DEPRECATION")
  override fun reportDaemonUnresponsiveAfterLaunch(source: DaemonEventsReporter.LaunchSource, totalAttempts: Int, consecutiveAttempt: Int) {
    // Unlike START_ATTEMPT, this event carries no duration and no result fields.
    DaemonLifecycleEvents.DAEMON_UNRESPONSIVE.log {
      add(DaemonLifecycleEvents.LAUNCH_SOURCE.with(source))
      add(DaemonLifecycleEvents.REQUIRED_DAEMON_VERSION.with(requiredVersion))
      add(DaemonLifecycleEvents.TOTAL_ATTEMPTS.with(totalAttempts))
      add(DaemonLifecycleEvents.CONSECUTIVE_ATTEMPT.with(consecutiveAttempt))
    }
  }
}
