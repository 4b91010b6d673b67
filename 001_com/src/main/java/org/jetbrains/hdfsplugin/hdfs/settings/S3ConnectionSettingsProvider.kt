/*
 * On each call, returns new instances of the S3, Minio, Linode and DigitalOceanSpaces connection
 * groups, in that order.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionSettingProvider

class S3ConnectionSettingsProvider : ConnectionSettingProvider {

    override fun createConnectionGroups(): List<ConnectionGroup> =
        listOf(S3ConnectionGroup(), MinioConnectionGroup(), LinodeConnectionGroup(), DigitalOceanSpacesConnectionGroup())
}
