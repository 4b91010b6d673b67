/*
 * A status with no exception, only a short text and optional details, shown in the platform's
 * warning colour and icon.
 */
package com.jetbrains.bigdatatools.common.settings.defaultui

import com.intellij.icons.AllIcons
import com.intellij.openapi.ui.MessageType
import java.awt.Color
import javax.swing.Icon

data class ConnectionWarning(override val shortDescription: String,
                             override val additionalErrorDescription: String? = null) : ConnectionStatus {
  override val error: Throwable? = null
  override val color: Color = MessageType.WARNING.titleForeground
  override val icon: Icon = AllIcons.General.Warning
}
