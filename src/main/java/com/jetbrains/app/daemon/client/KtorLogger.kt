/*
 * Adapts Ktor's client logging interface to the app logger and writes every message at trace
 * level.
 */
package com.jetbrains.app.daemon.client

import com.jetbrains.app.logger.Logger
import com.jetbrains.app.logger.trace

public class KtorLogger(private val logger: Logger) : io.ktor.client.plugins.logging.Logger {
    override fun log(message: String) = logger.trace(message)
}
