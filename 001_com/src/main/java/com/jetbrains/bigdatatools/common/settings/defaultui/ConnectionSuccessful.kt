/*
 * The status of a passed connection test: a green check icon and no error. Its localized default
 * text can be replaced by the caller's own.
 */
package com.jetbrains.bigdatatools.common.settings.defaultui

import com.intellij.icons.AllIcons
import com.intellij.ui.JBColor
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.awt.Color
import javax.swing.Icon

data class ConnectionSuccessful(override val shortDescription: String = MessagesBundle.message("connection.successful"))
  : ConnectionStatus {
  override val color: Color = JBColor.GREEN.darker()
  override val error: Throwable? = null
  override val additionalErrorDescription: String? = null
  override val icon: Icon = AllIcons.General.InspectionsOK
}
