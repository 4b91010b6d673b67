/*
 * Declares a project-level extension point for filters that inspect a remote file before it is
 * opened and may return a localized message.
 */
package com.jetbrains.bigdatatools.common.rfs.view

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import org.jetbrains.annotations.Nls

interface RfsFileViewFilter {
  @Nls
  fun filterOpen(fileInfo: FileInfo): String?

  companion object {
    private val EP_NAME = ExtensionPointName.create<RfsFileViewFilter>("com.intellij.bigdatatools.rfs.rfsFileViewFilter")
    // Returns the filter instances registered for the given project.
    fun getAll(project: Project) = EP_NAME.getExtensions(project)
  }
}
