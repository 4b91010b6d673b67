/*
 * Python inspection hooks that relax checks for any file whose view provider is a
 * ZeppelinFileViewProvider. Missing docstrings and interpreter warnings are ignored there, and the
 * unresolved-reference inspection is overridden for such files.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.bigdatatools.zeppelin.notebook.parser.ZeppelinFileViewProvider
import com.intellij.psi.PsiFile
import com.jetbrains.python.inspections.PyInspectionExtension
import com.jetbrains.python.psi.PyDocStringOwner
import com.jetbrains.python.psi.PyFile

class ZeppelinPyInspectionExtension : PyInspectionExtension() {
  override fun ignoreMissingDocstring(docStringOwner: PyDocStringOwner?): Boolean {
    // A null owner or a null containing file yields false.
    return docStringOwner?.containingFile?.viewProvider is ZeppelinFileViewProvider
  }

  override fun ignoreInterpreterWarnings(file: PyFile): Boolean {
    return file.viewProvider is ZeppelinFileViewProvider
  }

  override fun overrideUnresolvedReferenceInspection(file: PsiFile): Boolean? {
    if (file.viewProvider is ZeppelinFileViewProvider) {
      return true
    }
    // For other files, null gives no override, which is distinct from returning false.
    return null
  }
}
