/*
 * Checks that DaemonExtractorHandler calls its extractor only when it has no existing cached path.
 * A repeat call reuses the first folder, while deleting that folder or calling cleanupCache forces
 * a new extraction.
 */
package com.jetbrains.app.daemon.client

import com.jetbrains.app.logger.Logger
import java.nio.file.Files
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.createDirectories
import kotlin.io.path.deleteRecursively
import kotlin.io.path.exists
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlinx.coroutines.runBlocking

class DaemonExtractorHandlerTest {
    @OptIn(ExperimentalPathApi::class)
    @Test
    fun `extracted daemon is reused while it exists and extracted again once deleted or cleaned up`() = runBlocking {
        val root = Files.createTempDirectory("extracted")
        var extractions = 0
        val handler = DaemonExtractorHandler(Logger) {
            // Each call creates a new folder, daemon-1, daemon-2 and so on, so the paths differ
            // and the counter shows how often extraction ran.
            root.resolve("daemon-${++extractions}").createDirectories().also { it.resolve("daemon").writeText("binary") }
        }
        val first = handler.extractAndCache()!!
        assertEquals(first, handler.extractAndCache())
        assertEquals(1, extractions)

        first.deleteRecursively()
        val second = handler.extractAndCache()!!
        assertEquals(2, extractions)

        // cleanupCache removes the extracted folder from disk, not only the cached path.
        handler.cleanupCache()
        assertFalse(second.exists())
        handler.extractAndCache()
        assertEquals(3, extractions)
    }
}
