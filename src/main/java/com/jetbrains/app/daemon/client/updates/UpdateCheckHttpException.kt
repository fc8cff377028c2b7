/*
 * Thrown when an update check's request or response parsing fails, and keeps the cause.
 */
package com.jetbrains.app.daemon.client.updates

public class UpdateCheckHttpException(message: String, cause: Throwable) : Exception(message, cause)
