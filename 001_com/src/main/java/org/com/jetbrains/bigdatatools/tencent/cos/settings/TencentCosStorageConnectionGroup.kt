/*
 * Registers Tencent COS as a storage connection type under the "StorageConnectionGroup" parent,
 * with its own id, localized name and icon.
 */
package org.com.jetbrains.bigdatatools.tencent.cos.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionFactory
import icons.BigdatatoolsTencentCosIcons
import org.com.jetbrains.bigdatatools.tencent.cos.utils.TencentCosMessagesBundle

internal class TencentCosStorageConnectionGroup : ConnectionFactory<TencentCosConnectionData>(
  id = "TencentCosConnectionGroup",
  name = TencentCosMessagesBundle.message("group.name"),
  icon = BigdatatoolsTencentCosIcons.Tencent,
  parentGroupId = "StorageConnectionGroup"
) {
  /**
   * Supplies the data for a newly created connection; the multi-bucket flag is also set by the
   * constructor's init block.
   */
  override fun newData(): TencentCosConnectionData {
    return TencentCosConnectionData().apply {
      this.isMultiBucketSupport = true
    }
  }
}
