/*
 * Registers a Python-specific PSI file for Zeppelin notebooks and builds ZeppelinPyFile, whose
 * overrides adapt Python PSI to the notebook. Its context falls back to the notebook's
 * base-language PSI. Import statements aimed at whitespace that follows an outer-language element
 * are placed after that whitespace. Module lookups resolve to the containing Zeppelin module when
 * there is one.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.bigdatatools.zeppelin.dependency.module.ZeppelinModuleUtils
import com.intellij.bigdatatools.zeppelin.psi.ZeppelinCustomPsiFileFactory
import com.intellij.lang.Language
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.util.Key
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.templateLanguages.OuterLanguageElement
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.psi.PyFromImportStatement
import com.jetbrains.python.psi.PyImportStatement
import com.jetbrains.python.psi.impl.PyFileImpl

class ZeppelinCustomPythonFileFactory : ZeppelinCustomPsiFileFactory {

  override fun createCustomPsiFile(lang: Language, viewProvider: FileViewProvider): PsiFile {
    return ZeppelinPyFile(viewProvider, lang)
  }

  override fun supports(lang: Language): Boolean = PythonLanguage.INSTANCE == lang

  class ZeppelinPyFile(viewProvider: FileViewProvider, lang: Language) : PyFileImpl(viewProvider, lang) {

    /**
     * Without a parent context, the base-language PSI of the same view acts as the context.
     */
    override fun getContext(): PsiElement? {
      return super.getContext() ?: viewProvider.getPsi(viewProvider.baseLanguage)
    }

    /**
     * An import whose anchor is whitespace right after an outer-language element is added after
     * that whitespace instead of before it.
     */
    override fun addBefore(element: PsiElement, anchor: PsiElement?): PsiElement {
      return if (anchor is PsiWhiteSpace
                && (element is PyFromImportStatement || element is PyImportStatement)
                && anchor.prevSibling is OuterLanguageElement
      ) addAfter(element, anchor)
      else super.addBefore(element, anchor)
    }

    override fun <T : Any?> getUserData(key: Key<T>): T? {
      // For the module key, a containing Zeppelin module takes priority; otherwise the stored data
      // is used.
      if (key == ModuleUtilCore.KEY_MODULE) {
        val zeppelinModule = ZeppelinModuleUtils.getContainingZeppelinModule(virtualFile, project)
        if (zeppelinModule != null) {
          @Suppress("UNCHECKED_CAST")
          return zeppelinModule as T
        }
      }
      return super.getUserData(key)
    }

  }
}
