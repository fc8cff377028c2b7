/*
 * Receives daemon lifecycle events: the client's start with its required version, each launch
 * attempt's outcome and timing, and a daemon that stops answering after launch.
 */
package com.jetbrains.app.daemon.client

import kotlin.time.Duration

public interface DaemonEventsReporter {
    public fun onDaemonClientStarted(requiredVersion: String)

    public fun reportLaunchAttempt(
        source: LaunchSource,
        launchResult: DaemonLaunchResult,
        totalAttempts: Int,
        consecutiveAttempt: Int,
        duration: Duration,
    )

    public fun reportDaemonUnresponsiveAfterLaunch(source: LaunchSource, totalAttempts: Int, consecutiveAttempt: Int)

    public enum class LaunchSource { CURRENT_INSTALLED, BUNDLED }
}
