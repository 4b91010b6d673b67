/*
 * Keeps a registry of extension providers that describe a remote file's metadata as schema info
 * parts. A caller passes a path to getSuitable, which picks a provider, and then calls that
 * provider's getMetaInfo with the file's FileInfo.
 */
package com.jetbrains.bigdatatools.rfs.client

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.util.BdIdeRegistryUtil
import com.jetbrains.bigdatatools.common.util.InternalFeature

abstract class FileMetaInfoProvider {
  companion object {
    private val EP_NAME = ExtensionPointName<FileMetaInfoProvider>("com.intellij.bigdatatools.rfs.fileMetaInfoProvider")

    // Providers marked as internal features are skipped unless internal features are enabled
    private fun getAll(project: Project?) =
      if (BdIdeRegistryUtil.isInternalFeaturesAvailable()) EP_NAME.getExtensions(project)
      else EP_NAME.getExtensions(project).filter {it !is InternalFeature}.toTypedArray()

    /**
     * Returns the first provider, in extension order, whose hasMetaInfo accepts the path, or null
     * if none does. An earlier provider wins over a later one that also accepts it.
     */
    fun getSuitable(path: RfsPath, project: Project?): FileMetaInfoProvider?  = getAll(project).firstOrNull {
      it.hasMetaInfo(path)
    }
  }

  abstract fun hasMetaInfo(rfsPath: RfsPath):Boolean
  abstract fun getMetaInfo(fileInfo: FileInfo) : Collection<SchemaInfoPart>
}
