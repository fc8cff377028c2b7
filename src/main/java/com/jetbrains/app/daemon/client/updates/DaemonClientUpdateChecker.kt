/*
 * Contract for querying the update service. checkForUpdates may throw UpdateCheckHttpException,
 * and snapshot detection defaults to false.
 */
package com.jetbrains.app.daemon.client.updates

import com.jetbrains.app.daemon.shared.updates.UpdateCheckResponse

public interface DaemonClientUpdateChecker {
    fun isApplicationSnapshot(): Boolean = false

    @Throws(UpdateCheckHttpException::class)
    suspend fun checkForUpdates(reason: String, triggerCount: Int): UpdateCheckResponse
}
