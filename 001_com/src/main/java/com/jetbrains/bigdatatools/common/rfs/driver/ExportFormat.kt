package com.jetbrains.bigdatatools.common.rfs.driver

import com.intellij.openapi.util.NlsContexts

/**
 * Optional format export.
 *
 * @property displayName display name of the format
 */
data class ExportFormat(
  val id: String,
  @NlsContexts.Label val displayName: String,
  val extension: String,
)
