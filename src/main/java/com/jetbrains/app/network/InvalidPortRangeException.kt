/*
 * Thrown for a port range whose start is greater than its end, both when built and when decoded.
 */
package com.jetbrains.app.network

class InvalidPortRangeException : IllegalArgumentException("Port range start must not be greater than its end")
