/*
 * Caches, per Zeppelin config id, a Python PSI file parsed from a notebook's PySpark precode.
 * getPyPsi reuses the cached file while its text matches and it stays usable, otherwise rebuilds
 * it; last-use timestamps drive eviction beyond ten entries.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.bigdatatools.zeppelin.file.ZeppelinFileUtil
import com.intellij.bigdatatools.zeppelin.interpreters.components.SparkInterpreterPrecodeHandler
import com.intellij.bigdatatools.zeppelin.notebook.parser.ZeppelinFileViewProvider
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.psi.PyFile
import java.util.concurrent.ConcurrentHashMap

class PsiPrecodeHolder {
  private val LIMIT = 10

  /**
   * One cache entry; the stored precode text lets a changed precode be detected.
   */
  private class GeneratedPrecode(
    val precode: String,
    val generated: PsiFile,
    var timestamp: Long
  )

  private val codeStore = ConcurrentHashMap<String, GeneratedPrecode>(LIMIT + 1)

  fun getPyPsi(viewProvider: ZeppelinFileViewProvider, project: Project): PsiFile? {
    val virtualFile = viewProvider.virtualFile as? NotebookVirtualFile ?: return null
    val precode = SparkInterpreterPrecodeHandler.getForFile(virtualFile)?.pySparkPrecode
    val configId = ZeppelinFileUtil.getConfigId(viewProvider.virtualFile) ?: return null
    /**
     * Missing or empty precode drops any stale entry, so nothing is served.
     */
    if (precode.isNullOrEmpty()) {
      codeStore.remove(configId)
      return null
    }

    /**
     * A text match refreshes the timestamp and returns the file only if valid, undisposed and from
     * the caller's project; otherwise control falls through to a rebuild that overwrites the
     * entry.
     */
    codeStore[configId]?.apply {
      if (this.precode == precode) {
        this.timestamp = System.currentTimeMillis()
        val cachedFile = this.generated
        if (!cachedFile.isValid || cachedFile.project.isDisposed) {
          codeStore.remove(configId)
        } else if (cachedFile.project != project) {
          cachedFile
        } else return cachedFile
      }
      else codeStore.remove(configId)
    }
    val generated = PsiFileFactory.getInstance(project).createFileFromText("Precode", PythonLanguage.INSTANCE, precode) as? PyFile
                    ?: return null
    codeStore[configId] = GeneratedPrecode(precode, generated, System.currentTimeMillis())

    // Evict the least recently used entry once the cache is over its limit
    if (codeStore.size > LIMIT)
      /**
       * With eleven entries the oldest-used goes; the new entry carries the current time.
       */
      codeStore.entries.minByOrNull { it.value.timestamp }?.let { codeStore.remove(it.key) }

    return generated
  }
}
