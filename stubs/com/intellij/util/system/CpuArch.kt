// Stand-in for the IDE platform's CPU architecture check, read from the os.arch property.
package com.intellij.util.system

object CpuArch {
  /**
   * Reads os.arch on each call; the platform works out the architecture once.
   */
  fun isArm64(): Boolean = System.getProperty("os.arch") in setOf("aarch64", "arm64")
}
