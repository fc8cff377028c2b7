/*
 * Outcome of one launch: success, failure with its exit code, or a thrown exception. ExitCode
 * wraps the Int as an inline value.
 */
package com.jetbrains.app.daemon.client

public sealed class DaemonLaunchResult {
    public data object Success : DaemonLaunchResult()

    public class Failure(public val exitCode: ExitCode) : DaemonLaunchResult()

    public class Exception(public val throwable: Throwable) : DaemonLaunchResult()
}

@JvmInline
public value class ExitCode(public val value: Int)
