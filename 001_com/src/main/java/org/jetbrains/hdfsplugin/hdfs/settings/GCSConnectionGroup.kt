/*
 * Defines the GCS connection group, with a bundle-resolved name, an icon and a parent group id,
 * and always keeps it visible.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.jetbrains.bigdatatools.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.util.InternalFeature
import org.jetbrains.hdfsplugin.icons.Icons
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class GCSConnectionGroup : ConnectionGroup(
  "GCSConnectionGroup",
  HdfsMessagesBundle.message("group.name.gcs"),
  Icons.GCS_ICON,
  "StorageConnectionGroup"
) , InternalFeature  {
  /**
   * Each new connection in this group starts as a fresh, default GCSConnectionData.
   */
  override fun newData(): ConnectionData {
    return GCSConnectionData()
  }

  override fun isVisible(): Boolean = true
}
