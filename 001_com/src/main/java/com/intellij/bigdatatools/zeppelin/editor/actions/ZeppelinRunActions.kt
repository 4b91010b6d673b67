package com.intellij.bigdatatools.zeppelin.editor.actions

import com.intellij.bigdatatools.notebooks.core.api.editor.NotebookEditor
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.notebooks.core.impl.editor.actions.NotebookEditorActionBase
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell
import com.intellij.icons.AllIcons

/** Runs the paragraph under the caret on the note's server. */
internal class ZeppelinRunCellAction : NotebookEditorActionBase("Run Paragraph", null, AllIcons.Actions.Execute), ZeppelinEditorAction {
  override fun perform(editor: NotebookEditor, cell: NotebookCell?) {
    val paragraph = cell as? ZeppelinCell ?: return
    editor.actionNotify { runCell(paragraph) }
  }
}

/** Runs every paragraph of the note. */
internal class ZeppelinRunAllAction : NotebookEditorActionBase("Run All Paragraphs", null, AllIcons.Actions.Execute), ZeppelinEditorAction {
  override fun perform(editor: NotebookEditor, cell: NotebookCell?) = editor.actionNotify { runAll() }
}

/** Stops the paragraph under the caret. */
internal class ZeppelinStopCellAction : NotebookEditorActionBase("Stop Paragraph", null, AllIcons.Actions.Suspend), ZeppelinEditorAction {
  override fun perform(editor: NotebookEditor, cell: NotebookCell?) {
    val paragraph = cell as? ZeppelinCell ?: return
    editor.actionNotify { stopCell(paragraph) }
  }
}
