/*
 * Starts a throttled update check when the daemon repeatedly fails to launch or stops responding
 * after launch. Reports pass through filters to scheduleCheck, which runs checkForUpdates on the
 * IO dispatcher. checkMutex makes checks take turns reading and writing the JSON state file. The
 * state records when the last check ran, how long to wait before the next one, and how many
 * triggers have built up. A failed request doubles the wait; a successful one takes the server's
 * delay.
 */
package com.jetbrains.app.daemon.client.updates

import com.jetbrains.app.daemon.client.DaemonEventsReporter
import com.jetbrains.app.daemon.client.DaemonLaunchResult
import com.jetbrains.app.daemon.shared.DaemonPaths
import com.jetbrains.app.daemon.shared.updates.daemonUpdateHost
import com.jetbrains.app.logger.Logger
import com.jetbrains.app.logger.info
import com.jetbrains.app.logger.tag
import com.jetbrains.app.logger.warn
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.time.Clock
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.Instant
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

public class DaemonClientUpdateCheckerImpl(
    private val cs: CoroutineScope,
    private val updatesChecker: DaemonClientUpdateChecker,
    private val logger: Logger =
        Logger.tag("DaemonUpdateChecker"),
) : DaemonEventsReporter {
    private val stateFilePath: Path = DaemonPaths.dataDirectory.resolve("client-updates-state.json")
    private val checkMutex: Mutex = Mutex()
    private val json: Json = Json { ignoreUnknownKeys = true }

    override fun onDaemonClientStarted(requiredVersion: String) { }

    override fun reportLaunchAttempt(
        source: DaemonEventsReporter.LaunchSource,
        launchResult: DaemonLaunchResult,
        totalAttempts: Int,
        consecutiveAttempt: Int,
        duration: Duration,
    ) {
        if (launchResult is DaemonLaunchResult.Success) {
            return // don't check on success
        }

        if (source != DaemonEventsReporter.LaunchSource.BUNDLED) {
            return
        }

        // Only the seventh consecutive failure schedules a check. Later attempts in the same
        // streak do nothing, so a long streak produces one request, not one per attempt.
        if (consecutiveAttempt != 7) {
            return
        }

        scheduleCheck("launch_failure")
    }

    override fun reportDaemonUnresponsiveAfterLaunch(
        source: DaemonEventsReporter.LaunchSource,
        totalAttempts: Int,
        consecutiveAttempt: Int,
    ) {
        // Unlike launch failures, this path has no source filter. The same seventh-attempt rule
        // applies.
        if (consecutiveAttempt != 7) {
            return
        }

        scheduleCheck("daemon_unresponsive_after_launch")
    }

    private fun scheduleCheck(reason: String) {
        cs.launch(Dispatchers.IO) {
            try {
                checkForUpdates(updatesChecker, reason)
            } catch (e: Exception) {
                // If the coroutine was cancelled, ensureActive throws. Cancellation then
                // propagates instead of being logged as a failed request.
                currentCoroutineContext().ensureActive()
                logger.warn("Failed to request updates ($reason): ${e::class.java.canonicalName}:${e.message}")
            }
        }
    }

    private suspend fun checkForUpdates(
        checker: DaemonClientUpdateChecker,
        reason: String,
        clock: Clock = Clock.System,
    ): Unit = checkMutex.withLock {
        if (daemonUpdateHost == "https://update-service.example" && checker.isApplicationSnapshot()) {
            logger.info("Updates check is disabled")
            return
        }

        val now = clock.now()

        val state = readState() ?: defaultState()
        // The count is incremented and saved before the due check. Throttled triggers still
        // accumulate and are sent with the next real request.
        val updatedState = state.copy(triggerCount = state.triggerCount + 1)
        saveState(updatedState)

        val previousCheckTime = Instant.fromEpochMilliseconds(updatedState.previousCheckTimeMs)
        val checkDelay = updatedState.checkDelaySeconds.toDuration(DurationUnit.SECONDS)

        // Example: after a check at time T with a delay of 86400, every trigger before T plus one
        // day is skipped. The default state's very negative time makes the first check due at
        // once.
        if (previousCheckTime + checkDelay > now) {
            logger.info("Updates check skipped: next check not due until ${previousCheckTime + checkDelay}")
            return
        }

        val response = try {
            checker.checkForUpdates(reason, updatedState.triggerCount)
        } catch (e: UpdateCheckHttpException) {
            saveState(
                updatedState.copy(
                    previousCheckTimeMs = clock.now().toEpochMilliseconds(),
                    checkDelaySeconds = checkDelay.inWholeSeconds * 2,
                ),
            )
            logger.warn("Updates check failed, doubling check delay: ${e::class.java.canonicalName} - ${e.message}")
            return
        }

        // Success replaces the whole state. The server's checkDelay sets the next wait, and the
        // count restarts at zero.
        saveState(
            UpdateCheckState(
                previousCheckTimeMs = clock.now().toEpochMilliseconds(),
                checkDelaySeconds = response.checkDelay,
                triggerCount = 0,
            ),
        )
        logger.info("Updates check completed successfully")
    }

    private fun defaultState() = UpdateCheckState(
        // far in the past, so the first check is due immediately
        previousCheckTimeMs = -4611686018427387904L,
        checkDelaySeconds = 86400L,
        triggerCount = 0,
    )

    private fun readState(): UpdateCheckState? =
        try {
            val parsed = json.decodeFromString<UpdateCheckState>(stateFilePath.readText())
            // gracefully reset the state
            if (parsed.previousCheckTimeMs > Clock.System.now().toEpochMilliseconds()) {
                return null
            }
            if (parsed.checkDelaySeconds <= 0L) {
                return null
            }
            parsed
        } catch (_: Exception) {
            null
        }

    /**
     * Write failures are only logged and never stop a check. Later reads then see the old contents
     * or none.
     */
    private fun saveState(state: UpdateCheckState) {
        try {
            Files.createDirectories(stateFilePath.parent)
            stateFilePath.writeText(json.encodeToString(state))
        } catch (e: Exception) {
            logger.warn("Failed to save client updates state", e)
        }
    }
}
