/*
 * Bridges SLF4J logging calls into the daemon's own Logger. LegacyAbstractLogger routes each call
 * it lets through into handleNormalizedLoggingCall. That method maps the SLF4J level, formats the
 * message with its arguments and forwards it to a logger tagged with the SLF4J logger name.
 */
package com.jetbrains.app.logger.slf4j

import com.jetbrains.app.logger.Logger
import com.jetbrains.app.logger.log
import com.jetbrains.app.logger.tag
import org.slf4j.Marker
import org.slf4j.event.Level
import org.slf4j.helpers.LegacyAbstractLogger
import org.slf4j.helpers.MessageFormatter

internal class Slf4jToDaemonLogger(name: String) : LegacyAbstractLogger() {
  init {
    this.name = name
  }
  
  private val logger = tag(Logger, name)
  
  override fun getFullyQualifiedCallerName(): String? = null
  
  override fun handleNormalizedLoggingCall(level: Level, marker: Marker?, messagePattern: String?, arguments: Array<Any?>?, throwable: Throwable?) {
    val daemonLevel = when (level) {
      Level.TRACE -> com.jetbrains.app.logger.Level.TRACE
      Level.DEBUG -> com.jetbrains.app.logger.Level.DEBUG
      Level.INFO -> com.jetbrains.app.logger.Level.INFO
      Level.WARN -> com.jetbrains.app.logger.Level.WARN
      Level.ERROR -> com.jetbrains.app.logger.Level.ERROR
    }
    // The {} placeholders are filled from the arguments, so the pattern "port {}" with [8080] logs
    // "port 8080".
    logger.log(daemonLevel, "${MessageFormatter.basicArrayFormat(messagePattern, arguments)}", throwable)
  }
  
  /**
   * Trace is reported as disabled, so LegacyAbstractLogger drops trace calls before they reach
   * handleNormalizedLoggingCall.
   */
  override fun isTraceEnabled() = false
  override fun isDebugEnabled() = true
  override fun isInfoEnabled() = true
  override fun isWarnEnabled() = true
  override fun isErrorEnabled() = true
}
