// Stand-in for the IDE platform's plugin manager: this host never runs from sources.
package com.intellij.ide.plugins

object PluginManagerCore {
  /**
   * Fixed false here; the platform answers true when the IDE runs from sources.
   */
  fun isRunningFromSources(): Boolean = false
}
