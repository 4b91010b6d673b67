/*
 * Maps the JSON "is_compatible" field onto a private flag, which stays false when absent.
 */
package com.jetbrains.bigdatatools.kafka.model

import com.fasterxml.jackson.annotation.JsonProperty

class InternalCompatibilityCheck {
  @JsonProperty("is_compatible")
  private var isCompatible = false
}
