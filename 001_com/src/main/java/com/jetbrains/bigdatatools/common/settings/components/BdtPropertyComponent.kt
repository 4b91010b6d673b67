package com.jetbrains.bigdatatools.common.settings.components

import com.intellij.ui.components.JBScrollPane
import com.jetbrains.bigdatatools.common.settings.connections.Property
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.awt.Dimension
import javax.swing.BorderFactory
import javax.swing.JTextArea

/**
 * Edits properties as text, one "key=value" a line.
 */
class BdtPropertyComponent private constructor(val textArea: JTextArea) : JBScrollPane(textArea) {
  constructor(text: String) : this(JTextArea(text, 4, 0).apply { border = BorderFactory.createEmptyBorder(5, 5, 5, 5) })

  var text: String
    get() = textArea.text
    set(value) {
      if (textArea.text != value) textArea.text = value
    }

  override fun getPreferredSize(): Dimension = Dimension(0, super.getPreferredSize().height)

  companion object {
    /**
     * Blank lines are skipped; each other line is split at its first '='. A line without '=' or with a blank key fails
     * the whole parse with a message naming the line; an empty value stands (e.g. Kafka's "no host-name check").
     */
    fun parseProperties(text: String): List<Property> = text.lines().mapNotNull { line ->
      val item = line.trim()
      if (item.isEmpty()) return@mapNotNull null
      val delimiter = item.indexOf('=')
      val key = if (delimiter > 0) item.substring(0, delimiter).trim() else ""
      val value = if (delimiter > 0) item.substring(delimiter + 1).trim() else ""
      if (key.isEmpty()) error(MessagesBundle.message("invalid.property", line))
      Property(key, value)
    }
  }
}
