package com.intellij.bigdatatools.zeppelin.notebook.parser

import com.intellij.bigdatatools.notebooks.core.api.psi.PsiSource
import com.intellij.bigdatatools.zeppelin.file.ZeppelinFileUtil
import com.intellij.bigdatatools.zeppelin.language.ZeppelinLanguage
import com.intellij.bigdatatools.zeppelin.psi.ZeppelinCustomPsiFileFactory
import com.intellij.bigdatatools.zeppelin.psi.ZeppelinPsiFile
import com.intellij.lang.Language
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.FileViewProvider
import com.intellij.psi.FileViewProviderFactory
import com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiManager
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider
import com.intellij.psi.util.PsiTreeUtil

/**
 * The PSI of a Zeppelin note's text: the note in [ZeppelinLanguage] ([ZeppelinPsiFile]) and, for each language of its
 * cells' code, the file of that code: the text with every other character blanked, so offsets stay those of the note
 * (made by the registered [ZeppelinCustomPsiFileFactory] that supports the language, if any).
 */
class ZeppelinFileViewProvider(manager: PsiManager, file: VirtualFile, eventSystemEnabled: Boolean)
  : MultiplePsiFilesPerDocumentFileViewProvider(manager, file, eventSystemEnabled), TemplateLanguageFileViewProvider {

  override fun getBaseLanguage(): Language = ZeppelinLanguage

  override fun getTemplateDataLanguage(): Language = ZeppelinLanguage

  override fun getLanguages(): Set<Language> = setOf(ZeppelinLanguage) + sources(ZeppelinPsiFile.parse(text, ZeppelinFileUtil.getConfigId(virtualFile))).map { it.language }

  override fun createFile(language: Language): PsiFile? {
    if (language == ZeppelinLanguage) return ZeppelinPsiFile(this)
    ZeppelinCustomPsiFileFactory.EP_NAME.extensionList.firstOrNull { it.supports(language) }?.let { return it.createCustomPsiFile(language, this) }
    getPsi(ZeppelinLanguage) ?: return null
    // A language whose files get no PSI here gives none.
    return runCatching { PsiFileFactory.getInstance(manager.project).createFileFromText(language, getContents(language)) }.getOrNull()
  }

  /** The code of the language's cells, every other character blanked. */
  override fun getContents(language: Language): CharSequence {
    if (language == ZeppelinLanguage) return text
    val zeppelinFile = getPsi(ZeppelinLanguage) ?: return ""
    val code = StringBuilder(text.replace(Regex("[^\n]"), " "))
    sources(zeppelinFile).filter { it.language == language }.forEach {
      code.replace(it.textRange.startOffset, it.textRange.endOffset, it.text)
    }
    return code
  }

  private fun sources(root: PsiElement): Collection<PsiSource> = PsiTreeUtil.collectElementsOfType(root, PsiSource::class.java)
}

/** Makes the view provider of a note's file (registered for [ZeppelinLanguage] in plugin.xml). */
class ZeppelinFileViewProviderFactory : FileViewProviderFactory {
  override fun createFileViewProvider(file: VirtualFile, language: Language?, manager: PsiManager, eventSystemEnabled: Boolean)
    : FileViewProvider = ZeppelinFileViewProvider(manager, file, eventSystemEnabled)
}
