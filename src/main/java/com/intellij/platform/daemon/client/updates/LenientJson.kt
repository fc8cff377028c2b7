/*
 * Shared JSON decoder that skips unknown keys and accepts loosely formatted input.
 */
package com.intellij.platform.daemon.client.updates

import kotlinx.serialization.json.Json

internal val lenientJson: Json = Json {
  ignoreUnknownKeys = true
  isLenient = true
}
