/*
 * Registers the connection type for this storage and seeds each new connection's settings with
 * defaults.
 */
package org.com.jetbrains.bigdatatools.gcs.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory
import com.jetbrains.bigdatatools.gcloud.auth.GcloudAuthType
import org.jetbrains.hdfsplugin.hdfs.settings.GCSConnectionData
import org.jetbrains.hdfsplugin.icons.Icons
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class GCSConnectionGroup : ConnectionFactory<GCSConnectionData>("GCSConnectionGroup", HdfsMessagesBundle.message("group.name.gcs"),
                                                                Icons.GCS_ICON, "StorageConnectionGroup") {

  /**
   * Each new connection starts with multi-bucket support turned on and account-based gcloud
   * authentication selected by its id.
   */
  override fun newData(): GCSConnectionData {
    return GCSConnectionData().apply {
      isMultiBucketSupport = true
      authType = GcloudAuthType.ACCOUNT.id
    }
  }
}
