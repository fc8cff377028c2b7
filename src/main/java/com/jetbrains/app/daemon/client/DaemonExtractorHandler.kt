/*
 * Reuses the path from the last extraction while it still exists on disk, and deletes it on
 * cleanup. extractAndCache and cleanupCache share lastExtracted, and no lock guards it.
 */
package com.jetbrains.app.daemon.client

import com.jetbrains.app.logger.Logger
import com.jetbrains.app.logger.error
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.deleteRecursively

public class DaemonExtractorHandler(private val daemonLogger: Logger, private val extractor: DaemonExtractor) {
    private var lastExtracted: Path? = null
    public suspend fun extractAndCache(): Path? {
        val lastExtracted = lastExtracted
        // If the cached path was deleted elsewhere, extraction runs again. A null result leaves
        // nothing cached, so the next call also extracts.
        if (lastExtracted != null && Files.exists(lastExtracted)) {
            return lastExtracted
        }
        return extractor.extract().also { this.lastExtracted = it }
    }

    @OptIn(ExperimentalPathApi::class)
    public fun cleanupCache() {
        val lastExtracted = lastExtracted
        if (lastExtracted != null) {
            try {
                lastExtracted.deleteRecursively()
            } catch (t: Throwable) {
                daemonLogger.error("Clean up failed", t)
            }
        }
        this.lastExtracted = null
    }
}
