package org.jetbrains.hdfsplugin.hdfs.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory
import org.jetbrains.hdfsplugin.icons.Icons
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class AzureConnectionGroup : ConnectionFactory<AzureConnectionData>(
  "AzureConnectionGroup",
  HdfsMessagesBundle.message("group.name.azure"), Icons.AZURE_ICON, "StorageConnectionGroup"
) {
  /**
   * Each call builds a fresh data object; the version here must equal the value migrate() writes.
   */
  override fun newData() = AzureConnectionData().also {
    //new connections start at the current version, so migrate() skips them
    it.version = 2
  }
}
