/*
 * Lets plugins supply schema or meta info for remote paths: getSuitable picks the first registered
 * provider whose hasMetaInfo accepts the path, and that provider's getMetaInfo then builds the
 * display parts from the file's info.
 */
package com.jetbrains.bigdatatools.common.rfs.client

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil
import com.jetbrains.bigdatatools.common.util.InternalFeature

abstract class FileMetaInfoProvider {
  companion object {
    private val EP_NAME =
      ExtensionPointName.create<FileMetaInfoProvider>("com.intellij.bigdatatools.rfs.fileMetaInfoProvider")

    /**
     * Extensions marked InternalFeature are dropped unless internal features are enabled; both
     * branches yield an array.
     */
    private fun getAll(project: Project?) =
      if (BdIdeRegistryUtil.isInternalFeaturesAvailable())
        EP_NAME.getExtensions(project)
      else
        EP_NAME.getExtensions(project).filterNot { it is InternalFeature }.toTypedArray()


    /**
     * Returns null when no provider accepts the path.
     */
    fun getSuitable(path: RfsPath, project: Project?): FileMetaInfoProvider? =
      getAll(project).find { it.hasMetaInfo(path) }
  }

  abstract fun hasMetaInfo(rfsPath: RfsPath): Boolean

  abstract fun getMetaInfo(fileInfo: FileInfo): List<SchemaInfoPart>
}
