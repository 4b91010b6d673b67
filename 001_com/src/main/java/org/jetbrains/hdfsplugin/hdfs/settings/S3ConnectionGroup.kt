/*
 * Registers the S3 connection type under the storage connection group with its localized name and
 * driver icon.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory
import org.com.jetbrains.bigdatatools.aws.s3.S3DriverCompatible
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class S3ConnectionGroup : ConnectionFactory<S3ConnectionData>("S3ConnectionGroup",
                                                              HdfsMessagesBundle.message("group.name.s3"),
                                                              S3DriverCompatible.getDriverIcon(),
                                                              "StorageConnectionGroup") {
    /**
     * New connections start with multi-bucket support on, so the driver-time bucket migration
     * never applies to them.
     */
    override fun newData() = S3ConnectionData().apply { isMultiBucketSupport = true }
}
