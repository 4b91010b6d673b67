/*
 * Describes a connection status for display: color, short text, optional error with detail,
 * optional icon.
 */
package com.jetbrains.bigdatatools.common.settings.defaultui

import java.awt.Color
import javax.swing.Icon

interface ConnectionStatus {
  val color: Color
  val shortDescription: String
  val error: Throwable?
  val additionalErrorDescription: String?
  val icon: Icon?
}
