// Stand-in for the IDE platform's application info: fixed build and version of this host.
package com.intellij.openapi.application

class ApplicationInfo private constructor() {
  /**
   * Fixed values here; the platform reads the running product's build and version.
   */
  val build = BuildNumber("HOST-1.0.0")
  val strictVersion = "1.0.0"

  class BuildNumber(private val text: String) {
    fun asString() = text
  }

  companion object {
    private val instance = ApplicationInfo()

    fun getInstance() = instance
  }
}
