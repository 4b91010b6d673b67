/*
 * Edits a String property of connection data as a command line in a RawCommandLineEditor, using
 * the given parser and joiner or ParametersListUtil's defaults. The editor text is filled once
 * from initSettings at construction, and apply writes the current text back to whichever
 * connection it is given.
 */
package com.jetbrains.bigdatatools.common.settings.fields

import com.intellij.ui.RawCommandLineEditor
import com.intellij.util.execution.ParametersListUtil
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import javax.swing.JComponent
import javax.swing.text.JTextComponent
import kotlin.reflect.KMutableProperty1

class CommandLineField<D : ConnectionData>(
  prop: KMutableProperty1<D, String>,
  key: ModificationKey,
  initSettings: D,
  lineParser: com.intellij.util.Function<in String, out MutableList<String>> = ParametersListUtil.DEFAULT_LINE_PARSER,
  lineJoiner: com.intellij.util.Function<in MutableList<String>, String> = ParametersListUtil.DEFAULT_LINE_JOINER
) : WrappedTextComponent<D, String>(prop, key) {
  private val field = RawCommandLineEditor(lineParser, lineJoiner)
  override val value: String
    get() = this.field.text

  override val component: JComponent
    get() = this.field
  override val textComponent: JTextComponent
    get() = this.field.textField

  init {
    // This runs after field is created, because property initializers and init blocks execute in
    // declaration order.
    field.text = prop.get(initSettings)
  }

  override fun apply(conn: D) {
    prop.set(conn, value)
  }
}
