package com.jetbrains.bigdatatools.common.settings.fields

import com.intellij.openapi.ui.Messages
import com.intellij.ui.components.JBTextField
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread
import com.jetbrains.bigdatatools.common.util.toPresentableText
import java.awt.BorderLayout
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.SwingUtilities
import kotlin.reflect.KMutableProperty1

/**
 * A value that is chosen, not typed: the button runs [loader] off the EDT (it may sign in and ask the user) and the
 * field takes its answer; a null answer keeps the value, a failure is shown in an error dialog.
 */
class LoadingChooserComponent<D : ConnectionData>(private val prop: KMutableProperty1<D, String?>,
                                                  key: ModificationKey,
                                                  initSettings: D,
                                                  emptyText: String,
                                                  private val loader: () -> String?) : WrappedNamedComponent<D>(key) {
  private val textField = JBTextField(prop.get(initSettings) ?: "").apply {
    isEditable = false
    this.emptyText.text = emptyText
  }

  private val button = JButton("...").apply {
    addActionListener {
      isEnabled = false
      executeOnPooledThread {
        val chosen = runCatching(loader)
        SwingUtilities.invokeLater {
          isEnabled = true
          chosen.onSuccess { value -> value?.let { textField.text = it } }
            .onFailure { Messages.showErrorDialog(component, it.message ?: it.toPresentableText(), key.label) }
        }
      }
    }
  }

  override val component: JPanel = JPanel(BorderLayout()).apply {
    add(textField)
    add(button, BorderLayout.EAST)
  }

  override val value: String?
    get() = textField.text.ifEmpty { null }

  override fun isModified(conn: D): Boolean = prop.get(conn) != value

  override fun apply(conn: D) = prop.set(conn, value)
}
