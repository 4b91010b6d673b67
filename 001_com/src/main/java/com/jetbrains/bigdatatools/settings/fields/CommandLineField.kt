/*
 * Binds a String property of a connection settings object to a command-line editor. The editor is
 * filled from the initial settings, and getValue reports its raw text. apply writes that same text
 * back to the property. The parser and joiner are only handed to the editor, so the property
 * always receives the raw text, never a parsed list.
 */
package com.jetbrains.bigdatatools.settings.fields

import com.intellij.ui.RawCommandLineEditor
import com.intellij.util.Function
import com.intellij.util.execution.ParametersListUtil
import com.jetbrains.bigdatatools.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import javax.swing.JComponent
import javax.swing.text.JTextComponent
import kotlin.reflect.KMutableProperty1

class CommandLineField<D : ConnectionData>(prop: KMutableProperty1<D, String>,
                                           key: ModificationKey,
                                           initSettings: D,
                                           lineParser: Function<in String, out kotlin.collections.List<String>> = ParametersListUtil.DEFAULT_LINE_PARSER,
                                           lineJoiner: Function<in kotlin.collections.List<String>, String> = ParametersListUtil.DEFAULT_LINE_JOINER) : WrappedTextComponent<D, String>(prop, key) {

  private val field = RawCommandLineEditor(lineParser, lineJoiner).apply { text = prop.get(initSettings) }

  override fun getValue() = field.text

  override fun getComponent(): JComponent = field

  /**
   * Exposes the editor's inner single-line text field rather than the wrapper returned by
   * getComponent.
   */
  override fun getTextComponent(): JTextComponent = field.textField

  override fun apply(conn: D) {
    prop.set(conn, field.text)
  }
}
