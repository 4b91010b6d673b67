package com.intellij.bigdatatools.zeppelin.statistics

import com.intellij.bigdatatools.zeppelin.models.notebook.ZeppelinNotebook
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * Usage events of the notebook editor. Events go to the debug log only.
 */
object ZeppelinNotebookUsageCollector {
  private val logger = Logger.getInstance(ZeppelinNotebookUsageCollector::class.java)

  fun noteOpened(project: Project, notebook: ZeppelinNotebook, file: VirtualFile, isRemote: Boolean) {
    if (logger.isDebugEnabled) logger.debug("note.opened ${project.name} ${file.name} cells=${notebook.cells.size} remote=$isRemote")
  }
}
