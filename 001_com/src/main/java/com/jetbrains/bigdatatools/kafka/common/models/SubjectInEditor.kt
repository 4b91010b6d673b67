package com.jetbrains.bigdatatools.kafka.common.models

/**
 * A registry subject offered in the producer and consumer editors.
 */
data class SubjectInEditor(val subject: String) {
  override fun toString(): String = subject
}
