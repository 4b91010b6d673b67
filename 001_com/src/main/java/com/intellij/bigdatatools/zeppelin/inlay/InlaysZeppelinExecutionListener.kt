package com.intellij.bigdatatools.zeppelin.inlay

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.visualization.inlays.InlayInterpreterResult
import com.intellij.bigdatatools.visualization.inlays.InlayInterpreterResultMessage
import com.intellij.bigdatatools.visualization.inlays.InlayOutputCode
import com.intellij.bigdatatools.visualization.inlays.InlaysManagerImpl
import com.intellij.bigdatatools.zeppelin.models.notebook.InterpreterResultType
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.jetbrains.bigdatatools.common.util.invokeLater

/**
 * Shows a paragraph's run in the output component of its cell (the editor's [InlaysManagerImpl]): its progress, the
 * output pushed while it runs and, once it ended, its result. Calls may come from any thread; the components are
 * changed on the event thread.
 */
class InlaysZeppelinExecutionListener : ZeppelinExecutionListener {
  override fun onProgress(editor: Editor, cell: NotebookCell, percentage: Int) = onEdt(editor) {
    it.getInlay(cell as ZeppelinCell).onProgress(percentage)
  }

  override fun onOutput(editor: Editor, cell: ZeppelinCell, data: String, index: Int, type: InterpreterResultType, update: Boolean) =
    onEdt(editor) { it.getInlay(cell).updateOutput(index, type, data, update) }

  /** Tells what a change of the [changedFields] of [cell] means: progress and output while it runs, the result once it ended. */
  fun onCellChanged(editor: Editor, cell: ZeppelinCell, changedFields: Set<String>) {
    if (cell.isLaunched) {
      if ("status" in changedFields || "progress" in changedFields) onProgress(editor, cell, cell.progress)
      if ("results" in changedFields) cell.output.forEachIndexed { index, message ->
        onOutput(editor, cell, message["data"]?.asString ?: "", index, typeOf(message["type"]?.asString), true)
      }
    }
    else if ("status" in changedFields || "results" in changedFields) {
      val result = resultOf(cell)
      onEdt(editor) { it.getInlay(cell).setOutput(result) }
    }
  }

  /** Shows the output of [cell] below the editor's text, made from its last result if it has none yet. */
  fun showCell(editor: Editor, cell: ZeppelinCell?) {
    val manager = (editor as? EditorImpl)?.getUserData(InlaysManagerImpl.EDITOR_INLAYS_MANAGER_KEY) ?: return
    if (cell != null && cell !in manager.inlays && (cell.output.isNotEmpty() || cell.isLaunched)) {
      val inlay = manager.getInlay(cell)
      if (cell.isLaunched) inlay.onProgress(cell.progress) else inlay.setOutput(resultOf(cell))
    }
    manager.show(cell)
  }

  private fun resultOf(cell: ZeppelinCell): InlayInterpreterResult? {
    val code = cell.resultCode?.let { code -> InlayOutputCode.values().firstOrNull { it.name == code } } ?: return null
    return InlayInterpreterResult(code, cell.output.map {
      InlayInterpreterResultMessage(typeOf(it["type"]?.asString), it["data"]?.asString ?: "")
    })
  }

  private fun typeOf(name: String?): InterpreterResultType = InterpreterResultType.values().firstOrNull { it.name == name } ?: InterpreterResultType.TEXT

  private fun onEdt(editor: Editor, body: (InlaysManagerImpl) -> Unit) = invokeLater {
    (editor as? EditorImpl)?.getUserData(InlaysManagerImpl.EDITOR_INLAYS_MANAGER_KEY)?.let(body)
  }
}
