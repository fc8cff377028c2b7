/*
 * Checks that SLF4J calls reach the daemon's root logger on standard error. WARN gives a formatted
 * line tagged with the logger name, TRACE gives nothing, and ERROR gives a line followed by the
 * stack trace.
 */
package com.jetbrains.app.logger.slf4j

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlin.test.Test
import kotlin.test.assertEquals
import org.slf4j.LoggerFactory

class Slf4jToDaemonLoggerTest {
    private fun standardErrorOf(block: () -> Unit): List<String> {
        val original = System.err
        val buffer = ByteArrayOutputStream()
        // Autoflush makes every line reach the buffer, and the finally restores the real stream
        // even if the block throws.
        System.setErr(PrintStream(buffer, true))
        try {
            block()
        } finally {
            System.setErr(original)
        }
        // The final newline leaves a trailing empty string, so empty output reads as [""].
        return buffer.toString().lines()
    }

    @Test
    fun `SLF4J calls are written by the daemon logger`() {
        val logger = LoggerFactory.getLogger("x")
        assertEquals(listOf("WARN [x] a=1", ""), standardErrorOf { logger.warn("a={}", 1) })
        assertEquals(listOf(""), standardErrorOf { logger.trace("dropped") })
        val lines = standardErrorOf { logger.error("failed", IllegalStateException("boom")) }
        assertEquals(listOf("ERROR [x] failed", "java.lang.IllegalStateException: boom"), lines.take(2))
    }
}
