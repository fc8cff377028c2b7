/*
 * Single place that locates client state such as client-updates-state.json, which tests redirect
 * through the system property.
 */
package com.jetbrains.app.daemon.shared

import java.nio.file.Path

public object DaemonPaths {
    /**
     * The folder the client keeps its state in: the system property daemon.data.dir when set, else
     * .daemon under the user's home. Read at each access.
     */
    public val dataDirectory: Path
        get() = System.getProperty("daemon.data.dir")?.let { Path.of(it) }
            ?: Path.of(System.getProperty("user.home"), ".daemon")
}
