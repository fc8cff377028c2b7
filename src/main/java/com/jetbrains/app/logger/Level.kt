/*
 * Log severities, ordered from most detailed to most severe.
 */
package com.jetbrains.app.logger

public enum class Level { TRACE, DEBUG, INFO, WARN, ERROR }
