/*
 * Represents a failed connection status. It carries the thrown error, a short text that defaults
 * to the bundle's generic error message, and optional extra detail. Its color and icon are fixed
 * to the platform's error styles.
 */
package com.jetbrains.bigdatatools.common.settings.defaultui

import com.intellij.icons.AllIcons
import com.intellij.openapi.ui.MessageType
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.awt.Color
import javax.swing.Icon

data class ConnectionError(override val error: Throwable?,
                           override val shortDescription: String = MessagesBundle.message("connection.error"),
                           override val additionalErrorDescription: String? = null) : ConnectionStatus {
  override val color: Color = MessageType.ERROR.titleForeground

  override val icon: Icon = AllIcons.General.NotificationError
}
