/*
 * Plugs the daemon logger into SLF4J's service-provider lookup. Each requested logger name gets a
 * new Slf4jToDaemonLogger, and markers come from one shared basic factory.
 */
package com.jetbrains.app.logger.slf4j

import org.slf4j.ILoggerFactory
import org.slf4j.IMarkerFactory
import org.slf4j.helpers.BasicMarkerFactory
import org.slf4j.helpers.NOPMDCAdapter
import org.slf4j.spi.MDCAdapter
import org.slf4j.spi.SLF4JServiceProvider

class Slf4jToDaemonServiceProvider : SLF4JServiceProvider {
  private val loggerFactory = ILoggerFactory { Slf4jToDaemonLogger(it) }
  
  override fun getLoggerFactory(): ILoggerFactory = loggerFactory
  
  override fun initialize() {}
  
  private val markerFactory = BasicMarkerFactory()
  
  override fun getMarkerFactory(): IMarkerFactory = markerFactory
  
  /**
   * A new no-op adapter is returned on each call, so MDC values are never kept.
   */
  override fun getMDCAdapter(): MDCAdapter = NOPMDCAdapter()
  
  override fun getRequestedApiVersion() = "2.0.17"
}
