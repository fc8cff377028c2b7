/*
 * Holds a serializable, inclusive range of network ports that is validated on construction,
 * compared by value and iterated port by port.
 */
package com.jetbrains.app.network

import kotlinx.serialization.Serializable

@Serializable
class PortRange(val start: Int, val end: Int) : Iterable<Int> {
  init {
    // Both ends must lie in 1..65535, so PortRange(0, 10) throws PortOutOfRangeException.
    if (start < 1 || end > MAX_PORT_NUMBER) throw PortOutOfRangeException()
    // Equal ends are allowed and give a single port.
    if (start > end) throw InvalidPortRangeException()
  }
  
  override fun hashCode(): Int {
    return 31 * start + end
  }
  
  override fun equals(other: Any?): Boolean {
    if (other !is PortRange) return false
    return start == other.start && end == other.end
  }
  
  override fun toString() = "PortRange($start, $end)"
  
  override fun iterator() = (start..end).iterator()
  
  companion object {
    const val MAX_PORT_NUMBER = 65535
  }
}
