// Stand-in for the IDE platform's usage-statistics fields: a field names a value, and a pair
// prints as name=value.
package com.intellij.internal.statistic.eventLog.events

class EventField<T>(val name: String) {
  fun with(data: T): EventPair<T> = EventPair(this, data)
}

class EventPair<T>(val field: EventField<T>, val data: T) {
  override fun toString() = "${field.name}=${(data as? Class<*>)?.name ?: data}"
}

object EventFields {
  fun Int(name: String) = EventField<Int>(name)
  fun String(name: String) = EventField<String>(name)
  fun <T : Enum<*>> Enum(name: String) = EventField<T>(name)
  fun Class(name: String) = EventField<Class<*>>(name)
  val DurationMs = EventField<Long>("duration_ms")
}
