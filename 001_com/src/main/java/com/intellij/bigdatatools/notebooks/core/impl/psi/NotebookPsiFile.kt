package com.intellij.bigdatatools.notebooks.core.impl.psi

import com.intellij.bigdatatools.notebooks.core.api.psi.PsiCell
import com.intellij.extapi.psi.PsiFileBase
import com.intellij.lang.Language
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * The PSI file of a note in the notebook language: the note's element, holding its [cells] in the order of the text.
 */
abstract class NotebookPsiFile(viewProvider: FileViewProvider, language: Language) : PsiFileBase(viewProvider, language) {
  protected abstract val noteElement: NotebookPsiElement

  override fun getChildren(): Array<PsiElement> = arrayOf(noteElement)

  val cells: List<PsiCell>
    get() = noteElement.children.filterIsInstance<PsiCell>()
}

/** The file of the same text in another of its languages (the code of the cells in that language); null if it has none. */
fun PsiFile.getPsiFileForLanguage(language: Language): PsiFile? = viewProvider?.getPsi(language)
