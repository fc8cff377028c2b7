// Stand-in for the IDE platform's usage-statistics event group: logging an event prints it as one
// line and keeps that line in loggedEvents instead of sending it anywhere.
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventPair

class EventLogGroup(val id: String) {
  /**
   * fields is ignored here, while the platform records them as the event's scheme.
   */
  @Suppress("UNUSED_PARAMETER")
  fun registerVarargEvent(eventId: String, vararg fields: EventField<*>): VarargEventId = VarargEventId(this, eventId)

  companion object {
    val loggedEvents: MutableList<String> = mutableListOf()
  }
}

class VarargEventId(private val group: EventLogGroup, private val eventId: String) {
  fun log(dataBuilder: MutableList<EventPair<*>>.() -> Unit) {
    val line = (listOf(group.id, eventId) + mutableListOf<EventPair<*>>().apply(dataBuilder)).joinToString(" ")
    println(line)
    EventLogGroup.loggedEvents += line
  }
}
