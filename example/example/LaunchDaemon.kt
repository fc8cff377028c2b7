// Example host: launches a daemon command up to a number of times and reports each launch to the
// launch statistics and to the update check, as the IDE does.
// Arguments: required daemon version, LaunchSource name, number of attempts, the daemon's command line.
package example

import com.intellij.platform.daemon.client.metrics.PlatformDaemonEventsReporter
import com.intellij.platform.daemon.client.updates.PlatformDaemonClientUpdateChecker
import com.jetbrains.app.daemon.client.DaemonEventsReporter
import com.jetbrains.app.daemon.client.DaemonLaunchResult
import com.jetbrains.app.daemon.client.ExitCode
import com.jetbrains.app.daemon.client.updates.DaemonClientUpdateCheckerImpl
import java.io.IOException
import kotlin.time.measureTimedValue
import kotlinx.coroutines.runBlocking

// runBlocking returns once the update check scheduled in its scope has finished.
fun main(args: Array<String>) = runBlocking {
  // An unknown name makes valueOf throw IllegalArgumentException before anything is reported.
  val source = DaemonEventsReporter.LaunchSource.valueOf(args[1])
  val command = args.drop(3)
  // Both reporters receive every event; the update checker takes this runBlocking scope to launch
  // its checks in.
  val reporters = listOf(PlatformDaemonEventsReporter(), DaemonClientUpdateCheckerImpl(this, PlatformDaemonClientUpdateChecker()))
  reporters.forEach { it.onDaemonClientStarted(args[0]) }
  // A count of 0 or less runs no attempt.
  for (attempt in 1..args[2].toInt()) {
    val (result, duration) = measureTimedValue {
      try {
        // waitFor blocks until the daemon exits, and inheritIO sends its output to this console.
        val exitCode = ProcessBuilder(command).inheritIO().start().waitFor()
        if (exitCode == 0) DaemonLaunchResult.Success else DaemonLaunchResult.Failure(ExitCode(exitCode))
      } catch (e: IOException) {
        // start throws IOException when the command cannot be run, for example when the program is
        // missing.
        DaemonLaunchResult.Exception(e)
      }
    }
    // The loop counter is passed as both the total and the consecutive count, so the seventh
    // failed attempt is numbered 7 in both.
    reporters.forEach { it.reportLaunchAttempt(source, result, attempt, attempt, duration) }
    // Success is a data object, so equality picks it out; any other result moves on to the next
    // attempt.
    if (result == DaemonLaunchResult.Success) break
  }
}
