/*
 * A search hit in a remote file storage, presented from its path and from the driver of its
 * connection.
 */
package com.jetbrains.bigdatatools.common.filestorages.search

import com.intellij.icons.AllIcons
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.search.impl.SearchElement
import javax.swing.Icon

class StorageSearchElement(override val query: String,
                           val driver: Driver,
                           override val rfsPath: RfsPath,
                           override val fileInfo: FileInfo?) : SearchElement {
  override val name: String
    get() = rfsPath.name

  override val fileName: String
    get() = rfsPath.name

  override val text: String
    get() = rfsPath.stringRepresentation()

  /**
   * Directories get the folder icon; everything else gets the generic file icon.
   */
  override val icon: Icon
    get() = if (rfsPath.isDirectory) AllIcons.Nodes.Folder else AllIcons.FileTypes.Any_type

  override val snippet: String
    get() = rfsPath.stringRepresentation()

  override val header: String
    get() = driver.presentableName

  /**
   * The driver's external id in front keeps the same path in two connections apart as two ids.
   */
  override val id: String
    get() = driver.externalId + ":" + rfsPath.stringRepresentation()

  override val connName: String
    get() = driver.presentableName

  override val connId: String
    get() = driver.externalId
}
