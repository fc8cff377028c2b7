/*
 * Thrown for a port below 1 or above PortRange.MAX_PORT_NUMBER; the bound appears in the message.
 */
package com.jetbrains.app.network

class PortOutOfRangeException : IllegalArgumentException("Port must be between 1 and ${PortRange.MAX_PORT_NUMBER}")
