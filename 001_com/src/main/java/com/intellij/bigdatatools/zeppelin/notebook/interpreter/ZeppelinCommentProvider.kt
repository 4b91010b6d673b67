/*
 * Provides line commenting in Zeppelin PSI files whose lines may mix interpreter languages,
 * handing back the platform commenter registered for the language at the start of the line.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter

import com.intellij.bigdatatools.zeppelin.psi.ZeppelinPsiFile
import com.intellij.lang.Commenter
import com.intellij.lang.Language
import com.intellij.lang.LanguageCommenters
import com.intellij.openapi.editor.Editor
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiFile
import com.intellij.psi.templateLanguages.MultipleLangCommentProvider

class ZeppelinCommentProvider : MultipleLangCommentProvider {
  override fun getLineCommenter(file: PsiFile?, editor: Editor?, lineStartLanguage: Language?, lineEndLanguage: Language?): Commenter? {
    val languages = ZeppelinInterpreters.languages
    // Both ends of the line must be interpreter languages; when they differ, for example a line
    // that starts in SQL and ends in Python, the start language's commenter is used.
    if (languages.contains(lineStartLanguage) && languages.contains(lineEndLanguage)) {
      return LanguageCommenters.INSTANCE.forLanguage(lineStartLanguage!!)
    }
    // Null means this provider offers no commenter for the line.
    return null
  }

  /**
   * Limits this provider to Zeppelin PSI files; null or any other file is declined.
   */
  override fun canProcess(file: PsiFile?, viewProvider: FileViewProvider?): Boolean {
    return file is ZeppelinPsiFile
  }
}
