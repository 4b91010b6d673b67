/*
 * Moves an OSS object or directory in one of two ways. If the source and target are in the same
 * bucket and the source is in a hierarchical namespace, a single renameObject call does the move.
 * Otherwise the move is handed to AlibabaInternalCopyTask with its boolean argument set to true,
 * whereas the internal copy handler passes false. Only the copy-based path requests precalculation
 * and shows the streaming notice. isHierarchical is computed again from rootFromInfo and
 * rootToPath on every call.
 */
package org.com.jetbrains.bigdatatools.alibaba.tasks

import com.aliyun.oss.model.RenameObjectRequest
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsMoveTask
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import org.com.jetbrains.bigdatatools.alibaba.AlibabaOssDriver
import org.com.jetbrains.bigdatatools.alibaba.AlibabaOssFileInfo

class AlibabaOssRenameTask(fromInfo: AlibabaOssFileInfo, toPath: RfsPath) : RemoteFsMoveTask(fromInfo, toPath) {

  private val driver: AlibabaOssDriver = fromInfo.driver

  /**
   * Precalculation is requested only for the copy-based path. The rename path is one server call.
   */
  override fun isNeedPrecalculate(): Boolean = !isHierarchical()
  override fun moveUserInfoMessage() = if (!isHierarchical()) MessagesBundle.message("move.notice.message.streams") else null

  override fun run(context: RfsCopyMoveContext) {
    if (isHierarchical())
      renameHierarchical(context)
    else {
      val fromInfo = rootFromInfo as AlibabaOssFileInfo
      val copyTask = AlibabaInternalCopyTask(fromInfo, rootToPath, fromInfo.driver, true, emptyMap())
      copyTask.run(context)
    }
  }

  private fun isHierarchical() =
    MultiBucketUtils.getBucketName(rootFromInfo.path) == MultiBucketUtils.getBucketName(rootToPath) && driver.isInHierarchical(rootFromInfo.path)

  private fun renameHierarchical(context: RfsCopyMoveContext) {
    // Progress is reported as a single entry with -1 as the size, since no size is computed on
    // this path.
    context.startProceedFile(rootFromInfo.path.stringRepresentation(), rootToPath.stringRepresentation(), -1)
    val fromInfo = rootFromInfo as AlibabaOssFileInfo
    // Both keys lose their trailing slash, so a directory key "dir/" is renamed as "dir".
    val request = RenameObjectRequest(MultiBucketUtils.getBucketName(fromInfo.path),
                                      fromInfo.key.removeSuffix("/"),
                                      driver.keyFromPath(rootToPath).removeSuffix("/"))
    val parent = rootToPath.parent
    // The target's parent directory is created before the rename, unless that parent is the bucket
    // root.
    if (parent != null && !MultiBucketUtils.isBucket(parent)) {
      driver.doMkdir(parent)
    }
    driver.client.renameObject(request)
  }

}
