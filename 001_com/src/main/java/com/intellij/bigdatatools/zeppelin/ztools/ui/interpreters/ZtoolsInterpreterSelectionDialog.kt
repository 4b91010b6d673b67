/*
 * Shows a dialog that lists interpreter settings in a checkbox table and, when OK is pressed,
 * copies the checked entries into result; if the dialog is cancelled, result stays empty.
 */
package com.intellij.bigdatatools.zeppelin.ztools.ui.interpreters

import com.intellij.bigdatatools.zeppelin.models.interpreter.InterpreterSettings
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import javax.swing.JComponent
import javax.swing.SwingConstants

class ZtoolsInterpreterSelectionDialog(interpreters: List<InterpreterSettings>, project: Project?) : DialogWrapper(project) {
  private val view: ZtoolsInterpretersSelectionView
  var result: List<InterpreterSettings>

  override fun createCenterPanel(): JComponent {
    return view.getComponent()
  }

  override fun doOKAction() {
    result = view.selected
    super.doOKAction()
  }

  init {
    // The view must be assigned before init(), which builds the center panel through
    // createCenterPanel and so reads view.
    view = ZtoolsInterpretersSelectionView(interpreters)
    setButtonsAlignment(SwingConstants.CENTER)
    init()
    title = ZepMessagesBundle.message("bindings.title")

    result = emptyList()
  }
}
