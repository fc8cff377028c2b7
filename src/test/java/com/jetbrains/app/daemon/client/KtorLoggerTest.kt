/*
 * Checks that KtorLogger turns each Ktor client log line into a TRACE entry written through the
 * logger it was given.
 */
package com.jetbrains.app.daemon.client

import com.jetbrains.app.logger.Level
import com.jetbrains.app.logger.Logger
import com.jetbrains.app.logger.tag
import kotlin.test.Test
import kotlin.test.assertEquals

class KtorLoggerTest {
    @Test
    fun `Ktor client log lines become tagged trace entries`() {
        val entries = mutableListOf<String>()
        val recorder = object : Logger {
            override fun write(level: Level, tags: List<String>, message: String, throwable: Throwable?) {
                entries += "$level $tags $message"
            }
        }
        // The tag wrapper prepends http, which the recorder shows as [http].
        KtorLogger(recorder.tag("http")).log("m")
        assertEquals(listOf("TRACE [http] m"), entries)
    }
}
