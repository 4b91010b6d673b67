/*
 * Callbacks fired while Zeppelin cells execute, reporting progress, output chunks and paragraph
 * info. Only onProgress must be implemented; the other two default to doing nothing.
 */
package com.intellij.bigdatatools.zeppelin.inlay

import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.zeppelin.models.notebook.InterpreterResultType
import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinCell
import com.intellij.openapi.editor.Editor

interface ZeppelinExecutionListener {
  fun onProgress(editor: Editor, cell: NotebookCell, percentage: Int)

  fun onOutput(editor: Editor,
               cell: ZeppelinCell,
               data: String,
               index: Int,
               type: InterpreterResultType,
               update: Boolean) {
  }

  fun onParagraphInfo(editor: Editor, cell: ZeppelinCell, info: Map<String, Any?>) {}

  companion object {
    /**
     * The getter builds a new InlaysZeppelinExecutionListener on every access, so instances are
     * not shared between callers.
     */
    val inlaysInstance: ZeppelinExecutionListener get() = InlaysZeppelinExecutionListener()
  }
}
