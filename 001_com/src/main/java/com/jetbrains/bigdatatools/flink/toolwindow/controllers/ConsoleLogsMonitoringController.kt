/*
 * Shows one server text in a read-only text area and keeps it in step with a StringDataModel.
 * showModel moves a single listener from the old model to the new one. Each change or error of the
 * model redraws the text on the event dispatch thread. The toolbar's reload asks the subclass for
 * a fresh model through updateDataModel, while the first view and getDataModel give the current
 * one. dispose detaches the listener.
 */
package com.jetbrains.bigdatatools.flink.toolwindow.controllers

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.fileChooser.FileChooserFactory
import com.intellij.openapi.fileChooser.FileSaverDescriptor
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.SimpleToolWindowPanel
import com.intellij.ui.components.JBScrollPane
import com.jetbrains.bigdatatools.common.monitoring.actions.OpenUrlAction
import com.jetbrains.bigdatatools.common.monitoring.data.listener.DataModelListener
import com.jetbrains.bigdatatools.common.monitoring.data.model.StringDataModel
import com.jetbrains.bigdatatools.flink.data.FlinkDataManager
import com.jetbrains.bigdatatools.flink.util.FlinkMessagesBundle
import com.jetbrains.bigdatatools.monitoring.toolwindow.ComponentController
import javax.swing.JComponent
import javax.swing.JTextArea

/**
 * A text loaded from the server (a log, stdout, a thread dump) with actions to load it again, save it to a file and
 * open its page in the browser. A log shows its end, the newest lines; with showFromStart the text shows its start.
 */
abstract class ConsoleLogsMonitoringController(val project: Project,
                                               protected val dataManager: FlinkDataManager,
                                               private val showFromStart: Boolean = false) : ComponentController {
  /**
   * The name the text is saved under.
   */
  protected abstract val downloadFileName: () -> String?

  /**
   * The model of the text, loaded again from the server.
   */
  protected abstract val updateDataModel: () -> StringDataModel?

  abstract fun getDataModel(): StringDataModel?

  open fun getAdditionalActions(): List<OpenUrlAction> = emptyList()

  /**
   * Read-only for the user; showText sets its text.
   */
  val textArea = JTextArea().apply { isEditable = false }

  private var dataModel: StringDataModel? = null

  /**
   * A single listener object, so the exact instance added to a model can later be removed from it.
   */
  private val listener = object : DataModelListener {
    // Both callbacks only redraw; showText chooses between the error, the data and the loading
    // text.
    override fun onChanged() = runInEdt { showText() }

    override fun onError(msg: String, e: Throwable?) = runInEdt { showText() }
  }

  /**
   * Built on first access, which is also when the first model is attached and shown.
   */
  override val component: JComponent by lazy {
    val actions = DefaultActionGroup()
    actions.add(object : DumbAwareAction(FlinkMessagesBundle.message("action.reload"), null, AllIcons.Actions.Refresh) {
      override fun actionPerformed(e: AnActionEvent) = showModel(updateDataModel())
    })
    actions.add(object : DumbAwareAction(FlinkMessagesBundle.message("action.download"), null, AllIcons.Actions.Download) {
      override fun actionPerformed(e: AnActionEvent) = saveToFile()
    })
    getAdditionalActions().forEach { actions.add(it) }
    SimpleToolWindowPanel(false, true).apply {
      setContent(JBScrollPane(textArea))
      // The last argument, false, makes the toolbar vertical, beside the text.
      toolbar = ActionManager.getInstance().createActionToolbar("BDTFlinkConsoleLogs", actions, false).component
      showModel(getDataModel())
    }
  }

  protected fun showModel(model: StringDataModel?) {
    // Compared by identity: passing the model already shown only redraws and does not add the
    // listener twice.
    if (model !== dataModel) {
      dataModel?.removeListener(listener)
      model?.addListener(listener)
      dataModel = model
    }
    runInEdt { showText() }
  }

  private fun showText() {
    val model = dataModel
    val error = model?.error
    // Order matters: no model gives an empty text, an error wins over data, and a model with no
    // data yet shows the loading message.
    textArea.text = when {
      model == null -> ""
      error != null -> FlinkMessagesBundle.message("error.text", error.msg, error.e?.message ?: "")
      else -> model.data ?: FlinkMessagesBundle.message("loading.text")
    }
    // A caret at 0 keeps the view at the top; a caret at the document length scrolls the area to
    // the last line.
    textArea.caretPosition = if (showFromStart) 0 else textArea.document.length
  }

  private fun saveToFile() {
    // Nothing is saved while the model is missing or has no data, e.g. while it is still loading.
    val text = dataModel?.data ?: return
    val descriptor = FileSaverDescriptor(FlinkMessagesBundle.message("action.download"), "")
    // Cancelling the dialog returns null and ends here; the offered name is downloadFileName(),
    // and writeText writes UTF-8.
    val file = FileChooserFactory.getInstance().createSaveFileDialog(descriptor, project).save(null, downloadFileName()) ?: return
    file.file.writeText(text)
  }

  override fun dispose() {
    dataModel?.removeListener(listener)
  }
}
