/*
 * Registers MinIO as a connection type under the storage connection group, with its name from the
 * message bundle and the MinIO driver icon. Each new connection it makes has multi-bucket support
 * turned on.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory
import org.com.jetbrains.bigdatatools.minio.MinioDriver
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class MinioConnectionGroup : ConnectionFactory<MinioConnectionData>(
  "MinioConnectionGroup",
  HdfsMessagesBundle.message("group.name.minio"),
  MinioDriver.driverIcon,
  "StorageConnectionGroup"
) {
  override fun newData(): MinioConnectionData = MinioConnectionData().apply { isMultiBucketSupport = true }
}
