/*
 * Registers the Alibaba OSS connection type under the storage parent group with its id, display
 * name and icon. Each new connection data object it creates has multi-bucket support switched on.
 */
package org.com.jetbrains.bigdatatools.alibaba

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory
import org.jetbrains.hdfsplugin.icons.Icons
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class AlibabaStorageConnectionGroup
  : ConnectionFactory<AlibabaConnectionData>("AlibabaOssConnectionGroup",
                                             HdfsMessagesBundle.message("group.name.alibaba"),
                                             Icons.ALIBABA_OSS_ICON,
                                             "StorageConnectionGroup") {
  override fun newData(): AlibabaConnectionData {
    return AlibabaConnectionData().apply {
      isMultiBucketSupport = true
    }
  }
}
