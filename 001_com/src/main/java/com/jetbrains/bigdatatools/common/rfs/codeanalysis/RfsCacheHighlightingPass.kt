/*
 * Highlighting pass that adds no highlights but warms the remote file cache. It gathers path
 * occurrences from every string provider that can process the file, then, for each occurrence,
 * reuses or reloads cached listings and file info so later lookups find them ready. Every
 * expanded-path initializer is also told about each path. doApplyInformationToEditor is empty
 * because nothing is shown.
 */
package com.jetbrains.bigdatatools.common.rfs.codeanalysis

import com.intellij.codeHighlighting.TextEditorHighlightingPass
import com.intellij.openapi.editor.Document
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.bigdatatools.common.rfs.driver.pathStringFromRoot
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class RfsCacheHighlightingPass(private val file: PsiFile, project: Project, document: Document) : TextEditorHighlightingPass(
  project, document) {
  override fun doCollectInformation(progress: ProgressIndicator) {
    progress.text = MessagesBundle.message("rfs.cache.warming")
    val fileProviders = RfsFromFileStringProvider.getAll()
    val drivers = DriverManager.getDrivers(myProject)

    val pathOccurrences = mutableListOf<RfsPathOccurrence>()
    for (fileProvider in fileProviders) {
      if(fileProvider.canProcess(file)){
        pathOccurrences += fileProvider.provideStrings(file, drivers)
      }
    }

    // Per path: children of its directory form, children of its parent, then its own file info.
    for ((_, driver, path) in pathOccurrences) {
      // Paths the driver cannot express from its root are skipped.
      val relativePathString = driver.pathStringFromRoot(path) ?: continue
      val rfsPath = driver.createRfsPath(relativePathString)
      driver.fileInfoManager.getCachedChildrenOrReload(rfsPath.asDirectoryPath())
      rfsPath.parent?.let { driver.fileInfoManager.getCachedChildrenOrReload(it) }

      driver.fileInfoManager.getCachedFileInfoOrReload(rfsPath)
      // When a file and a directory cannot share a name, the directory form is fetched too, so
      // either reading is cached.
      if (!driver.allowSameNamedFilesAndDirectories() && rfsPath.isFile) {
        driver.fileInfoManager.getCachedFileInfoOrReload(rfsPath.asDirectoryPath())
      }

      // Initializers get the original path string, not the root-relative one.
      RfsExpandedPathInitializer.getAll().forEach{it.expandPath(path, driver)}
    }
  }

  override fun doApplyInformationToEditor() {
  }
}
