/*
 * Keeps the cluster id chosen for a notebook on its origin file in two places: copyable user data
 * in memory and a persistent file attribute. getClusterId reads memory first and falls back to the
 * attribute, caching any value it finds. setClusterId writes both, so later reads of either source
 * agree.
 */
package com.jetbrains.bigdatatools.databricks.note.executor

import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.bigdatatools.zeppelin.file.ZeppelinFileUtil
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.FileAttribute
import com.intellij.util.io.IOUtil

object DbFileUtils {
  private val CLUSTER_ID = Key<String>("DB_CLUSTER_ID")
  private val CLUSTER_ID_ATTRIBUTE = FileAttribute("CLUSTER_ID_ATTR", 1, true)

  fun getClusterId(notebookVirtualFile: NotebookVirtualFile): String? {
    getInMemoryClusterId(notebookVirtualFile)?.let {
      return it
    }

    // Only a non-null persisted value is cached, so a file with no attribute is read again on each
    // call.
    return getPersistentClusterId(notebookVirtualFile)?.apply {
      setInMemoryClusterId(notebookVirtualFile, this)
    }
  }

  fun setClusterId(notebookVirtualFile: NotebookVirtualFile, clusterId: String) {
    setPersistentClusterId(notebookVirtualFile, clusterId)
    setInMemoryClusterId(notebookVirtualFile, clusterId)
  }

  private fun setInMemoryClusterId(notebookVirtualFile: NotebookVirtualFile, clusterId: String) {
    ZeppelinFileUtil.getOriginFile(notebookVirtualFile).putCopyableUserData(CLUSTER_ID, clusterId)
  }

  private fun getInMemoryClusterId(notebookVirtualFile: NotebookVirtualFile): String? {
    return ZeppelinFileUtil.getOriginFile(notebookVirtualFile).getCopyableUserData(CLUSTER_ID)
  }

  private fun getPersistentClusterId(file: VirtualFile): String? {
    val originFile = ZeppelinFileUtil.getOriginFile(file)

    return originFile.getClusterIdFromAttribute()
  }

  private fun setPersistentClusterId(file: VirtualFile, configId: String) {
    val originFile = ZeppelinFileUtil.getOriginFile(file)
    // Skips the attribute write when the stored value already matches.
    if (getPersistentClusterId(originFile) == configId) return
    originFile.setClusterIdToAttribute(configId)
  }

  private fun VirtualFile.setClusterIdToAttribute(clusterId: String) {
    CLUSTER_ID_ATTRIBUTE.writeFileAttribute(this).use {
      IOUtil.writeString(clusterId, it)
    }
  }

  private fun VirtualFile.getClusterIdFromAttribute(): String? {
    // A null stream means the attribute was never written; an empty stream is also treated as no
    // cluster id.
    val stream = CLUSTER_ID_ATTRIBUTE.readFileAttribute(this) ?: return null
    return stream.use {
      if (it.available() > 0) IOUtil.readString(it) else null
    }
  }
}
