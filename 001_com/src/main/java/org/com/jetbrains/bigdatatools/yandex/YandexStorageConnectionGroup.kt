/*
 * Creates new Yandex connections under the shared storage connection group.
 */
package org.com.jetbrains.bigdatatools.yandex

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory
import org.jetbrains.hdfsplugin.icons.Icons
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class YandexStorageConnectionGroup : ConnectionFactory<YandexStorageConnectionData>(
  "YandexConnectionGroup",
  HdfsMessagesBundle.message("group.name.yandex"),
  Icons.YANDEX_CLOUD_ICON,
  "StorageConnectionGroup"
) {
  /**
   * Every new connection starts with isMultiBucketSupport set to true.
   */
  override fun newData() = YandexStorageConnectionData().apply {
    isMultiBucketSupport = true
  }
}
