/*
 * Defines one shared status object with a bundle message, a gray color, an animated icon and no
 * error or detail.
 */
package com.jetbrains.bigdatatools.common.settings.defaultui

import com.intellij.ui.AnimatedIcon
import com.intellij.ui.JBColor
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.awt.Color
import javax.swing.Icon

object ConnectionStatusRunAgain : ConnectionStatus {
  override val shortDescription: String = MessagesBundle.message("connection.runAgain")

  override val color: Color get() = JBColor.GRAY

  /**
   * Because this is a getter, each read creates a new AnimatedIcon.Default rather than reusing one
   * instance.
   */
  override val icon: Icon get() = AnimatedIcon.Default()

  override val error: Throwable? = null
  override val additionalErrorDescription: String? = null
}
