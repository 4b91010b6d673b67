/*
 * Builds the panel-based table for a file. A fresh disposable serves as both the panel's parent
 * and the table's disposable, so disposing the table releases the panel.
 */
package com.jetbrains.bigdatatools.common.table

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.bigdatatools.common.table.editor.createMainPanel

object OldBdiTableProvider : BdiTableProvider {
  override fun createTable(project: Project, virtualFile: VirtualFile): BdiTable {
    val parent = Disposer.newDisposable()
    return OldBdiTable(createMainPanel(project, virtualFile, parent), parent)
  }
}
