/*
 * Edits a String property that holds one key=value pair per line, shown in a scrollable text area
 * and checked with parseProperties. The constructor is private, so create is the entry point.
 * create wraps the component in a validator tied to parentDisposable, which reports the parse
 * failure's message or nothing when the text parses. apply stores the raw text, not the parsed
 * list, and isModified compares that text directly with the property.
 */
package com.jetbrains.bigdatatools.settings.fields

import com.intellij.openapi.Disposable
import com.intellij.ui.components.JBScrollPane
import com.jetbrains.bigdatatools.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.settings.connections.Property
import com.jetbrains.bigdatatools.settings.defaultui.withValidator
import com.jetbrains.bigdatatools.util.MessagesBundle
import com.jetbrains.bigdatatools.util.toPresentableText
import java.awt.Dimension
import java.security.InvalidParameterException
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JTextArea
import javax.swing.text.JTextComponent
import kotlin.reflect.KMutableProperty1

class PropertiesFieldComponent<D : ConnectionData> private constructor(prop: KMutableProperty1<D, String>,
                                                                       key: ModificationKey,
                                                                       val initSettings: D)
  : WrappedTextComponent<D, String>(prop, key) {

  val label = JLabel(key.label)

  private val propertyField: JTextArea = JTextArea(prop.get(initSettings)).apply {
    border = BorderFactory.createEmptyBorder(5, 5, 5, 5)
  }

  private val component = object : JBScrollPane(propertyField) {
    // Reporting zero width leaves the width to the surrounding layout instead of the longest line,
    // while the height still follows the content.
    override fun getPreferredSize(): Dimension {
      return Dimension(0, super.getPreferredSize().height)
    }
  }

  companion object {
    fun <D : ConnectionData> create(prop: KMutableProperty1<D, String>,
                                    key: ModificationKey,
                                    initSettings: D,
                                    parentDisposable: Disposable): WrappedTextComponent<D, *> {
      return withValidator(PropertiesFieldComponent(prop, key, initSettings),
                           parentDisposable) { inputText: String ->
        try {
          parseProperties(inputText)
          null
        }
        catch (t: Throwable) {
          // Falls back to a presentable form of the throwable when it carries no message.
          t.message ?: t.toPresentableText()
        }
      }

    }

    fun parseProperties(inputText: String): List<Property> {
      val destination = mutableListOf<Property>()
      // Lines are split on '\n' only, and a trailing '\r' is removed by the trim below.
      val itemStrings = inputText.split('\n')
      for (stringProperty in itemStrings) {
        val property = try {
          val item = stringProperty.trim()
          if (item.isEmpty())
            // Empty lines and whitespace-only lines are skipped rather than rejected.
            continue

          parsePropertyItem(item)
        }
        catch (t: Throwable) {
          // Any failure on a line, including a missing '=', is replaced by one localized error
          // that names the untrimmed line. Parsing stops at the first such line.
          error(MessagesBundle.message("invalid.property", stringProperty))
        }
        property?.let { destination += it }
      }
      return destination
    }

    private fun parsePropertyItem(item: String): Property {
      // Only the first '=' splits the line, so "a=b=c" gives key "a" and value "b=c". Without '='
      // the index is -1 and the substring below throws, which the caller turns into its error.
      // Inner spaces stay, so "a = b" gives key "a " and value " b".
      val delimiterIndex = item.indexOf('=')
      val key = item.substring(startIndex = 0, endIndex = delimiterIndex)
      val value = item.substring(startIndex = delimiterIndex + 1)
      if (key.isBlank() || value.isBlank()) {
        throw InvalidParameterException("Key or value of property '$item' is blank.")
      }
      return Property(key = key,
                      value = value)
    }
  }

  override fun getComponent(): JComponent = component

  override fun getValue(): String = propertyField.text

  override fun getTextComponent(): JTextComponent = propertyField

  override fun apply(conn: D) {
    prop.set(conn, getValue())
  }

  override fun isModified(conn: D): Boolean {
    return prop.get(conn) != getValue()
  }
}
