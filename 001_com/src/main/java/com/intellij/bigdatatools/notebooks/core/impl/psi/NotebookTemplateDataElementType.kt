package com.intellij.bigdatatools.notebooks.core.impl.psi

import com.intellij.lang.Language
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider
import com.intellij.psi.tree.IElementType

/**
 * The code of a note's cells in one language, taken from the elements of [contentElementType] and read as a file of
 * [getTemplateFileLanguage].
 */
abstract class NotebookTemplateDataElementType(debugName: String, val contentElementType: IElementType) : IElementType(debugName) {
  abstract fun getTemplateFileLanguage(viewProvider: TemplateLanguageFileViewProvider?): Language
}
