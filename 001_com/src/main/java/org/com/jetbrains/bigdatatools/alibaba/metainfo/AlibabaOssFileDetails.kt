/*
 * Adds an OSS-specific row to the storage file details panel, showing the bucket's HNS status when
 * the selected entry is a bucket. The base StorageFileDetails passes the entry's FileInfo to
 * showAdditionalComponents, which treats it as an AlibabaOssFileInfo and forwards it to
 * showBucketInfo.
 */
package org.com.jetbrains.bigdatatools.alibaba.metainfo

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.filestorages.storage.meta.panel.StorageFileDetails
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.rowIfNotBlank
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.common.ui.MigPanel
import org.com.jetbrains.bigdatatools.alibaba.AlibabaOssFileInfo
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class AlibabaOssFileDetails(rfsTreeNode: DriverFileRfsTreeNode,
                              parentDisposable: Disposable)
  : StorageFileDetails(rfsTreeNode, parentDisposable) {

  override fun MigPanel.showAdditionalComponents(fileInfo: FileInfo) {
    // The cast throws ClassCastException for any other FileInfo type, and it smart-casts fileInfo
    // for the following call.
    fileInfo as AlibabaOssFileInfo
    showBucketInfo(fileInfo)
  }

  private fun MigPanel.showBucketInfo(fileInfo: AlibabaOssFileInfo) {
    // Objects and folders return here and get no extra row.
    if (!MultiBucketUtils.isBucket(fileInfo.path)) return
    // When the entry has no bucket, "Disabled" is passed as the value.
    rowIfNotBlank(HdfsMessagesBundle.message("oss.file.info.label.hns.status"), fileInfo.bucket?.getHnsStatus() ?: "Disabled")
  }
}
