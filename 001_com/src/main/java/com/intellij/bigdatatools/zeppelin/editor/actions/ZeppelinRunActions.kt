package com.intellij.bigdatatools.zeppelin.editor.actions

import com.intellij.bigdatatools.notebooks.core.api.editor.NotebookEditor
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.notebooks.core.impl.editor.actions.NotebookEditorActionBase
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent

/** Runs the paragraph under the caret on the note's server. */
internal class ZeppelinRunCellAction : NotebookEditorActionBase("Run Paragraph", null, AllIcons.Actions.Execute), ZeppelinEditorAction {
  override fun actionPerformed(e: AnActionEvent) = service.runCell(e)
}

/** Runs the paragraph under the caret and puts the caret in the paragraph below. */
internal class ZeppelinRunCellAndGoBelowAction : NotebookEditorActionBase("Run Paragraph and Select Below", null, AllIcons.Actions.Execute),
                                                 ZeppelinEditorAction {
  override fun actionPerformed(e: AnActionEvent) = service.runCellAndGoBelow(e)
}

/** Runs the paragraphs above the caret's one. */
internal class ZeppelinRunAllAboveAction : NotebookEditorActionBase("Run All Above", null, AllIcons.Actions.Execute), ZeppelinEditorAction {
  override fun actionPerformed(e: AnActionEvent) = service.runAllAbove(e)
}

/** Runs the caret's paragraph and those below it. */
internal class ZeppelinRunAllBelowAction : NotebookEditorActionBase("Run All Below", null, AllIcons.Actions.Execute), ZeppelinEditorAction {
  override fun actionPerformed(e: AnActionEvent) = service.runAllBelow(e)
}

/** Runs every paragraph of the note. */
internal class ZeppelinRunAllAction : NotebookEditorActionBase("Run All Paragraphs", null, AllIcons.Actions.Execute), ZeppelinEditorAction {
  override fun perform(editor: NotebookEditor, cell: NotebookCell?) = editor.actionNotify { runAll() }
}

/** Stops the paragraph under the caret. */
internal class ZeppelinStopCellAction : NotebookEditorActionBase("Stop Paragraph", null, AllIcons.Actions.Suspend), ZeppelinEditorAction {
  override fun actionPerformed(e: AnActionEvent) = service.stopCell(e)
}
