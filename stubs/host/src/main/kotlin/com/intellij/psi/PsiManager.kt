// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi

import com.intellij.lang.Language
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.stubhost.Host
import com.intellij.stubhost.ServiceContainer
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.python.PythonFileType
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.psi.impl.PyFileImpl
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * The PSI of a project's files. A file of a [LanguageFileType] gets the view provider that the factory registered in
 * plugin.xml as `lang.fileViewProviderFactory` for its language makes; other files get none (Java files get theirs
 * from the host's code analysis).
 */
class PsiManager private constructor(val project: Project) {
  private val viewProviders = WeakHashMap<VirtualFile, FileViewProvider>()

  @Synchronized
  fun findViewProvider(file: VirtualFile): FileViewProvider? = viewProviders[file] ?: run {
    val language = (file.fileType as? LanguageFileType)?.language ?: return null
    viewProviderFactory(language)?.createFileViewProvider(file, language, this, true)?.also { viewProviders[file] = it }
  }

  fun findFile(file: VirtualFile): PsiFile? = findViewProvider(file)?.let { it.getPsi(it.baseLanguage) }

  /** Forgets the files' PSI: each is built again when next asked for. */
  @Synchronized
  fun dropPsiCaches() = viewProviders.clear()

  companion object {
    private val managers = WeakHashMap<Project, PsiManager>()
    private val factories = ConcurrentHashMap<String, FileViewProviderFactory>()

    @JvmStatic
    fun getInstance(project: Project): PsiManager = synchronized(managers) { managers.getOrPut(project) { PsiManager(project) } }

    internal fun viewProviderFactory(language: Language): FileViewProviderFactory? =
      Host.plugin.extensions("com.intellij.lang.fileViewProviderFactory").firstOrNull { it["language"] == language.id }?.className?.let {
        factories.computeIfAbsent(it) { name ->
          ServiceContainer.instantiate(Class.forName(name, true, PsiManager::class.java.classLoader), null) as FileViewProviderFactory
        }
      }
  }
}

/** The PSI file of a document: the one of the file the document is opened from. */
class PsiDocumentManager private constructor(private val project: Project) {
  fun getPsiFile(document: Document): PsiFile? =
    FileDocumentManager.getInstance().getFile(document)?.let { PsiManager.getInstance(project).findFile(it) }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PsiDocumentManager = PsiDocumentManager(project)
  }
}

/**
 * Files made from text: a file of the language in memory, through the language's view provider factory; Python files
 * the host reads itself ([PyFileImpl]).
 */
class PsiFileFactory private constructor(private val project: Project) {
  fun createFileFromText(language: Language, text: CharSequence): PsiFile = createFileFromText("dummy", language, text)

  fun createFileFromText(name: String, language: Language, text: CharSequence): PsiFile {
    if (language == PythonLanguage.INSTANCE && PsiManager.viewProviderFactory(language) == null) {
      val file = LightVirtualFile(name, PythonFileType.INSTANCE, text)
      return SingleRootFileViewProvider(PsiManager.getInstance(project), file, language) { PyFileImpl(it, language) }.getPsi(language)
    }
    val factory = PsiManager.viewProviderFactory(language) ?: error("No PSI for ${language.id} here")
    val file = LightVirtualFile(name, text)
    return factory.createFileViewProvider(file, language, PsiManager.getInstance(project), false).getPsi(language) ?: error("No PSI for ${language.id} here")
  }

  fun createFileFromText(name: String, fileType: FileType, text: CharSequence): PsiFile =
    createFileFromText(name, (fileType as LanguageFileType).language, text)

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PsiFileFactory = PsiFileFactory(project)
  }
}
