package com.intellij.bigdatatools.zeppelin.psi

import com.intellij.lang.Language
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiFile

/**
 * Makes the file of one language of a note's code (registered as `com.intellij.bigdatatools.zeppelin.customPsiFileFactory`):
 * the note's view provider asks the first factory that [supports] the language instead of the language's own.
 */
interface ZeppelinCustomPsiFileFactory {
  fun supports(lang: Language): Boolean

  fun createCustomPsiFile(lang: Language, viewProvider: FileViewProvider): PsiFile

  companion object {
    val EP_NAME = ExtensionPointName.create<ZeppelinCustomPsiFileFactory>("com.intellij.bigdatatools.zeppelin.customPsiFileFactory")
  }
}
