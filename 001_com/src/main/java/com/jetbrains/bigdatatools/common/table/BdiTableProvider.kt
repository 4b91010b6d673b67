/*
 * Factory that builds a BdiTable for a file opened in a project.
 */
package com.jetbrains.bigdatatools.common.table

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface BdiTableProvider {
  fun createTable(project: Project, virtualFile: VirtualFile): BdiTable
}
