/*
 * Hands out the same prebuilt output table scroll pane on every call.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.intellij.ui.components.JBScrollPane
import javax.swing.JComponent

internal class OutputScrollComponentProvider(
  private val outputTableScroll: JBScrollPane,
) : () -> JComponent {
  override fun invoke(): JComponent = outputTableScroll
}
