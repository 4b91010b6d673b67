/*
 * Supplies IDE action-system data (project, editor, notebook, cell, help id, PSI file) for
 * notebook editors, either as a DataProvider instance or registered on a Swing component through
 * installTo. The instance looks up the PSI file once at construction, while installTo looks it up
 * fresh through a background-thread provider on every request.
 */
package com.intellij.bigdatatools.notebooks.core.api

import com.intellij.bigdatatools.notebooks.core.api.NotebookDataKeys.NOTE
import com.intellij.bigdatatools.notebooks.core.api.NotebookDataKeys.NOTE_CELL
import com.intellij.bigdatatools.notebooks.core.api.NotebookDataKeys.NOTE_EDITOR
import com.intellij.bigdatatools.notebooks.core.api.nbformat.BasicNotebook
import com.intellij.bigdatatools.notebooks.core.api.nbformat.NotebookCell
import com.intellij.bigdatatools.notebooks.core.impl.editor.getPsiFile
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil

import javax.swing.JComponent

class NotebookDataProvider(
  private val project: Project?,
  private val editor: Editor,
  private val note: BasicNotebook?,
  private val cell: NotebookCell? = null,
  private val helpId: String? = null
) : DataProvider {

  /**
   * Looked up once at construction, so it can go stale if the editor's file is later invalidated;
   * getData checks for that.
   */
  private val cachedPsiFile: PsiFile? = editor.getPsiFile()

  override fun getData(dataId: String): Any? {
    return when {
      CommonDataKeys.PROJECT.`is`(dataId) -> project
      CommonDataKeys.EDITOR.`is`(dataId) -> editor
      CommonDataKeys.PSI_FILE.`is`(dataId) -> cachedPsiFile.apply {
        // An invalid cached file throws only when internal features are available; otherwise the
        // invalid file is returned as is.
        if (this?.isValid == false && BdIdeRegistryUtil.isInternalFeaturesAvailable()) {
          throw Exception("cachedPsiFile PSI file is not valid for unknown reason.")
        }
      }
      NOTE_EDITOR.`is`(dataId) -> editor
      NOTE.`is`(dataId) -> note
      NOTE_CELL.`is`(dataId) -> cell
      PlatformDataKeys.HELP_ID.`is`(dataId) -> helpId
      else -> null
    }
  }

  companion object {
    fun installTo(
      component: JComponent,
      project: Project?,
      editor: Editor,
      note: BasicNotebook?,
      cell: NotebookCell? = null,
      helpId: String? = null,
      hostEditor: Editor? = null
    ) {
      DataManager.registerDataProvider(component) {
        when {
          CommonDataKeys.PROJECT.`is`(it) -> project
          CommonDataKeys.EDITOR.`is`(it) -> editor
          // Unlike getData, this provider answers HOST_EDITOR, which is null unless hostEditor is
          // passed.
          CommonDataKeys.HOST_EDITOR.`is`(it) -> hostEditor
          NOTE_EDITOR.`is`(it) -> editor
          NOTE.`is`(it) -> note
          NOTE_CELL.`is`(it) -> cell
          PlatformDataKeys.HELP_ID.`is`(it) -> helpId
          // PSI_FILE is answered only by this nested background-thread provider, which computes it
          // from the editor on each request instead of caching it.
          PlatformCoreDataKeys.BGT_DATA_PROVIDER.`is`(it) -> DataProvider { key ->
            when {
              CommonDataKeys.PSI_FILE.`is`(key) -> editor.getPsiFile()
              else -> null
            }
          }
          else -> null
        }
      }
    }
  }
}
