/*
 * Shows a dialog that lists a note's interpreter bindings under a short description, built from
 * the given controller. The dialog size and position are restored from WindowStateService when it
 * opens and saved back under the same key when it is disposed. Callers read the chosen bindings
 * through getBindings once the dialog closes.
 */
package com.intellij.bigdatatools.zeppelin.idea.settings.notebook.bindings

import com.intellij.bigdatatools.zeppelin.components.containers.controller.ZeppelinNoteController
import com.intellij.bigdatatools.zeppelin.models.interpreter.Interpreter
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.WindowStateService
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTextArea
import javax.swing.SwingConstants

class InterpreterBindingsSettingsDialog(controller: ZeppelinNoteController, project: Project) : DialogWrapper(project) {
  private val interpretersView = BindingInterpretersView(controller)

  init {
    setButtonsAlignment(SwingConstants.CENTER)

    // DialogWrapper.init() builds the content through createCenterPanel, which uses
    // interpretersView, so it must run after the field initializer above; the stored bounds are
    // applied only after it, once the window exists.
    init()
    title = ZepMessagesBundle.message("bindings.title")

    // Null on the first ever opening, when the dialog keeps its default size and position.
    val bounds = WindowStateService.getInstance().getBounds(INTERPRETER_BINDINGS_BOUNDS)
    if (bounds != null) {
      window.preferredSize = Dimension(bounds.width, bounds.height)
      setInitialLocationCallback { bounds.location }
    }
  }

  fun getBindings(): List<Interpreter> = interpretersView.getBindings()

  override fun createCenterPanel(): JComponent {
    return JPanel(BorderLayout(0, JBUIScale.scale(5))).apply {
      // A text area styled to look like a label: not editable, transparent, unfocusable and in the
      // label font, so multi-line description text is shown as plain text.
      val description = JTextArea(ZepMessagesBundle.message("bind.interpreter.description"))
      description.border = null
      description.isEditable = false
      description.isOpaque = false
      description.isFocusable = false
      description.font = JBUI.Fonts.label()
      add(description, BorderLayout.NORTH)
      add(interpretersView.component, BorderLayout.CENTER)
    }
  }

  override fun dispose() {
    super.dispose()
    val windowStateService = WindowStateService.getInstance()
    // Stores the final bounds under the key read in the init block, so the next dialog opens with
    // the same size and place.
    windowStateService.putBounds(INTERPRETER_BINDINGS_BOUNDS, window.bounds)
  }

  companion object {
    const val INTERPRETER_BINDINGS_BOUNDS = "zeppelin.notebook.bindings.bounds"
  }
}
