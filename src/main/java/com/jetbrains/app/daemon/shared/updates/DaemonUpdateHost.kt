package com.jetbrains.app.daemon.shared.updates

/**
 * The update service's base URL: the system property daemon.update.host when set. Read at each access.
 */
public val daemonUpdateHost: String
    get() = System.getProperty("daemon.update.host") ?: "https://update-service.example"
