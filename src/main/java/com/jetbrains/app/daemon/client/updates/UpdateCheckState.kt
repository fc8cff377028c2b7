package com.jetbrains.app.daemon.client.updates

import kotlinx.serialization.Serializable

/**
 * The content of client-updates-state.json.
 */
@Serializable
public data class UpdateCheckState(
    public val previousCheckTimeMs: Long,
    public val checkDelaySeconds: Long,
    public val triggerCount: Int,
)
