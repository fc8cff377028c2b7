/*
 * Body an update check decodes: how long to wait before the next check.
 */
package com.jetbrains.app.daemon.shared.updates

import kotlinx.serialization.Serializable

@Serializable
public class UpdateCheckResponse(
    /** Seconds until the next check. */
    public val checkDelay: Long,
)
