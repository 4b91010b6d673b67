package com.intellij.bigdatatools.zeppelin.file

import com.intellij.bigdatatools.notebooks.core.impl.file.NotebookVirtualFile
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile

/**
 * Getter-only property, so the lookup runs again on every access.
 */
val VirtualFile.originalFile get() = ZeppelinFileUtil.getOriginFile(this)

/**
 * What a note's editor file keeps about its note: the connection (config id) and note id it came from, and the file
 * it was opened from.
 */
object ZeppelinFileUtil {
  private val CONFIG_ID = Key.create<String>("ZEPPELIN_CONFIG_ID")
  private val NOTEBOOK_ID = Key.create<String>("ZEPPELIN_NOTEBOOK_ID")
  private val CONTAINER_ID = Key.create<String>("ZEPPELIN_CONTAINER_ID")
  private val CONFIG_SPECIFICATION = Key.create<String>("ZEPPELIN_CONFIG_SPECIFICATION")

  fun getConfigId(file: VirtualFile): String? = file.getUserData(CONFIG_ID)

  fun setConfigId(file: VirtualFile, configId: String) = file.putUserData(CONFIG_ID, configId)

  /** What the note runs on within its connection (a Databricks note's cluster); empty for the connection itself. */
  fun getConfigSpecification(file: VirtualFile): String? = file.getUserData(CONFIG_SPECIFICATION)

  fun setConfigSpecification(file: VirtualFile, specification: String) = file.putUserData(CONFIG_SPECIFICATION, specification)

  fun getNotebookId(file: VirtualFile): String? = file.getUserData(NOTEBOOK_ID)

  fun setNotebookId(file: VirtualFile, noteId: String) = file.putUserData(NOTEBOOK_ID, noteId)

  /** The id of the container that joins the file's editor to a server (see ZeppelinLocalNoteContainer). */
  fun getContainerId(file: VirtualFile): String? = file.getUserData(CONTAINER_ID)

  fun setContainerId(file: VirtualFile, containerId: String) = file.putUserData(CONTAINER_ID, containerId)

  fun getOriginFile(file: VirtualFile): VirtualFile = (file as? NotebookVirtualFile)?.originFile ?: file
}
