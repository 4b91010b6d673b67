/*
 * Reads a file's leading bytes for magic checks: through the static reader when there is no
 * project, otherwise through the project's content manager.
 */
@file:JvmName("MagicAwareKt")

package com.jetbrains.bigdatatools.common.rfs.localcache

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo

internal fun FileInfo.readMagic(project: Project?): ByteArray {
  return if (project == null) {
    RfsFileContentManager.readMagic(this)
  }
  else
    RfsFileContentManager.getInstance(project).getBom(this)
}
