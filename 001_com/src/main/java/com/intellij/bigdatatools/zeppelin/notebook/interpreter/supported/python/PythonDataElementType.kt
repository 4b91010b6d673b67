/*
 * Declares the template data element type "ZEPPELIN_PYTHON_TEMPLATE" over
 * ZeppelinPythonElementTypes.source and reports Python as the language of its template data.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.ZeppelinTemplateDataElementType
import com.intellij.lang.Language
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider
import com.jetbrains.python.PythonLanguage

class PythonDataElementType : ZeppelinTemplateDataElementType("ZEPPELIN_PYTHON_TEMPLATE",
                                                              ZeppelinPythonElementTypes.source) {
  /**
   * Ignores viewProvider, even when it is null, and always returns the Python language.
   */
  override fun getTemplateFileLanguage(viewProvider: TemplateLanguageFileViewProvider?): Language {
    return PythonLanguage.INSTANCE
  }
}
