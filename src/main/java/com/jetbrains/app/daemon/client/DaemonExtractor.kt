/*
 * Suspending single-method type, so a lambda can extract the daemon and return its path or null.
 */
package com.jetbrains.app.daemon.client

import java.nio.file.Path

public fun interface DaemonExtractor {
    public suspend fun extract(): Path?
}
