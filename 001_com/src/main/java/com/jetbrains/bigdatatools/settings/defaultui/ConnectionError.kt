/*
 * Error status for a connection test, with "Error" as the default short text, the themed error
 * foreground colour (the tooltip foreground as fallback) and the error notification icon.
 */
package com.jetbrains.bigdatatools.settings.defaultui

import com.intellij.icons.AllIcons
import com.intellij.ui.JBColor
import com.intellij.util.ui.UIUtil
import java.awt.Color
import javax.swing.Icon

data class ConnectionError(override val fullDescription: String?,
                           override val shortDescription: String = "Error") : ConnectionStatus {
  override val color: Color = JBColor.namedColor("Notification.ToolWindow.errorForeground",
                                                 UIUtil.getToolTipForeground())
  override val icon: Icon = AllIcons.General.NotificationError
}
