/*
 * Exposes the storage controller and connection data that cloud storage drivers provide.
 */
package com.jetbrains.bigdatatools.common.filestorages.storage.version

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData

interface CloudStorageDriver {
  val storageController: CloudStorageController

  val connectionData: ConnectionData
}
