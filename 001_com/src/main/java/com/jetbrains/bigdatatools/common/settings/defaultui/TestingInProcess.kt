/*
 * Singleton status shown while a connection test is still running: gray color, animated progress
 * icon, localized connecting text, and no error.
 */
package com.jetbrains.bigdatatools.common.settings.defaultui

import com.intellij.ui.AnimatedIcon
import com.intellij.ui.JBColor
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.awt.Color
import javax.swing.Icon

object TestingInProcess : ConnectionStatus {
  override val color: Color = JBColor.GRAY
  /**
   * Both error fields stay null because the test has no outcome yet.
   */
  override val error: Throwable? = null
  override val shortDescription: String = MessagesBundle.message("connection.connecting")
  override val additionalErrorDescription: String? = null
  override val icon: Icon = AnimatedIcon.Default()
}
