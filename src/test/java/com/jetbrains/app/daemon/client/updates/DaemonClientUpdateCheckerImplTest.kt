/*
 * Drives DaemonClientUpdateCheckerImpl against a local TestHttpServer and a state file in a
 * temporary data folder, both set through system properties. The tests cover which reports trigger
 * a check and how a check that is not yet due only counts its trigger. They also cover how the
 * server's delay, or a doubled one after a failure, is stored, when a saved state is discarded,
 * and that a snapshot build leaves the default host alone.
 */
package com.jetbrains.app.daemon.client.updates

import com.intellij.platform.daemon.client.updates.PlatformDaemonClientUpdateChecker
import com.jetbrains.app.daemon.client.DaemonEventsReporter.LaunchSource
import com.jetbrains.app.daemon.client.DaemonLaunchResult
import com.jetbrains.app.daemon.client.ExitCode
import com.jetbrains.app.daemon.client.updates.TestHttpServer.Companion.CHECK_PATH
import com.jetbrains.app.daemon.shared.updates.UpdateCheckResponse
import java.nio.file.Files
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

class DaemonClientUpdateCheckerImplTest {
    private val server = TestHttpServer()
    private val stateFile = Files.createTempDirectory("daemon-data").resolve("client-updates-state.json")

    @BeforeTest
    fun setUp() {
        System.setProperty("daemon.update.host", server.url)
        // The checker keeps client-updates-state.json in this folder, which is where stateFile
        // points.
        System.setProperty("daemon.data.dir", stateFile.parent.toString())
    }

    @AfterTest
    fun tearDown() {
        server.close()
        System.clearProperty("daemon.update.host")
        System.clearProperty("daemon.data.dir")
    }

    /** Runs [reports] and returns once the checks they scheduled have finished. */
    private fun report(
        checker: DaemonClientUpdateChecker = PlatformDaemonClientUpdateChecker(),
        reports: DaemonClientUpdateCheckerImpl.() -> Unit,
    ) = runBlocking {
        // coroutineScope returns only after the checks launched in it complete, so the assertions
        // see their requests and state.
        coroutineScope { DaemonClientUpdateCheckerImpl(this, checker).reports() }
    }

    /**
     * A failure from the bundled daemon at attempt 7 is the case that triggers a check.
     */
    private fun DaemonClientUpdateCheckerImpl.failedLaunch(attempt: Int = 7, source: LaunchSource = LaunchSource.BUNDLED) =
        reportLaunchAttempt(source, DaemonLaunchResult.Failure(ExitCode(1)), attempt, attempt, 1.seconds)

    private var state: UpdateCheckState
        get() = Json.decodeFromString(stateFile.readText())
        set(value) = stateFile.writeText(Json.encodeToString(value))

    @Test
    fun `seventh failed launch of the bundled daemon checks for updates and keeps the server's delay`() {
        report { failedLaunch() }
        assertEquals(listOf("$CHECK_PATH?reason=launch_failure"), server.requests)
        // After a successful check the server's delay is kept and the trigger count goes back to
        // 0.
        assertEquals(3600, state.checkDelaySeconds)
        assertEquals(0, state.triggerCount)
    }

    @Test
    fun `only the seventh failed bundled launch or unresponsive daemon triggers a check`() {
        report {
            reportLaunchAttempt(LaunchSource.BUNDLED, DaemonLaunchResult.Success, 7, 7, 1.seconds)
            failedLaunch(source = LaunchSource.CURRENT_INSTALLED)
            // Attempts 6 and 8, on either side of 7, trigger nothing.
            failedLaunch(attempt = 6)
            failedLaunch(attempt = 8)
            // An unresponsive report at attempt 8 does not trigger a check; the one at 7 below,
            // from the installed daemon, does.
            reportDaemonUnresponsiveAfterLaunch(LaunchSource.BUNDLED, 8, 8)
        }
        assertEquals(emptyList(), server.requests)
        report { reportDaemonUnresponsiveAfterLaunch(LaunchSource.CURRENT_INSTALLED, 7, 7) }
        assertEquals(listOf("$CHECK_PATH?reason=daemon_unresponsive_after_launch"), server.requests)
    }

    @Test
    fun `a check not yet due counts the trigger and the next check sends the count`() {
        // The last check was just now with an hour's delay, so this trigger is not yet due and is
        // only counted.
        state = UpdateCheckState(System.currentTimeMillis(), 3600, 0)
        report { failedLaunch() }
        assertEquals(emptyList(), server.requests)
        // Moving the last check to the epoch makes the next one due, and the stored trigger plus
        // this one send failedLaunches=2.
        state = state.copy(previousCheckTimeMs = 0)
        report { failedLaunch() }
        assertEquals(listOf("$CHECK_PATH?reason=launch_failure&failedLaunches=2"), server.requests)
    }

    @Test
    fun `a failed request doubles the delay and keeps the count`() {
        server.status = 500
        report { failedLaunch() }
        // 172800 is twice 86400, the delay in force when no state file existed. The failed check's
        // trigger stays counted as 1.
        assertEquals(172800, state.checkDelaySeconds)
        assertEquals(1, state.triggerCount)
    }

    @Test
    fun `a state from the future, without delay or unreadable starts afresh`() {
        val hourAhead = System.currentTimeMillis() + 3_600_000
        // A check time an hour ahead, a zero delay and broken JSON are each discarded, so the
        // check runs at once and the saved count of 5 is not sent.
        for (content in listOf(UpdateCheckState(hourAhead, 60, 5), UpdateCheckState(0, 0, 5)).map(Json::encodeToString) + "{") {
            stateFile.writeText(content)
            server.requests.clear()
            report { failedLaunch() }
            assertEquals(listOf("$CHECK_PATH?reason=launch_failure"), server.requests, content)
        }
    }

    @Test
    fun `an application snapshot does not check the default host`() {
        // Without the property the default host applies, and a snapshot build must not contact it.
        System.clearProperty("daemon.update.host")
        val snapshot = object : DaemonClientUpdateChecker {
            override fun isApplicationSnapshot() = true
            override suspend fun checkForUpdates(reason: String, triggerCount: Int): UpdateCheckResponse = error("checked")
        }
        report(snapshot) { failedLaunch() }
        // No check ran, so no state file was written.
        assertFalse(stateFile.exists())
    }
}
