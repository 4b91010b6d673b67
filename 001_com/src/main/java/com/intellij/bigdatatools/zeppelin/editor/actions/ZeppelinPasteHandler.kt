/*
 * Paste handler that, for a document whose PSI file is a ZeppelinPsiFile, runs the normal paste
 * with reformat-on-paste turned off in the global CodeInsightSettings and then puts the previous
 * value back. An editor with no project, or a document of another file type, gets the plain
 * PasteHandler behaviour with no setting changed.
 */
package com.intellij.bigdatatools.zeppelin.editor.actions

import com.intellij.bigdatatools.zeppelin.psi.ZeppelinPsiFile
import com.intellij.codeInsight.CodeInsightSettings
import com.intellij.codeInsight.editorActions.PasteHandler
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.psi.PsiDocumentManager
import com.intellij.util.Producer
import java.awt.datatransfer.Transferable

internal class ZeppelinPasteHandler(originalAction: EditorActionHandler) : PasteHandler(originalAction) {
  companion object {
    private val logger = Logger.getInstance(this::class.java)
  }

  override fun execute(editor: Editor, dataContext: DataContext?, producer: Producer<out Transferable>?) {
    val project = editor.project
    if (project == null) {
      super.execute(editor, dataContext, producer)
      return
    }

    val file = PsiDocumentManager.getInstance(project).getPsiFile(editor.document)
    if (file !is ZeppelinPsiFile) {
      super.execute(editor, dataContext, producer)
      return
    }

    val settings = CodeInsightSettings.getInstance()
    // Saved so the user's own reformat choice is restored after this paste.
    val oldReformat = settings.REFORMAT_ON_PASTE
    settings.REFORMAT_ON_PASTE = CodeInsightSettings.NO_REFORMAT
    try {
      super.execute(editor, dataContext, producer)
    }
    catch (e: Exception) {
      logger.error(e)
    }
    settings.REFORMAT_ON_PASTE = oldReformat
  }
}
