/*
 * Routes copies whose source file belongs to the same Tencent COS driver as the target to a
 * TencentCosInternalCopyTask. The framework calls canHandle first, and buildCopyTask relies on it
 * having returned true because it casts both arguments to the Tencent COS types.
 */
package org.com.jetbrains.bigdatatools.tencent.cos.tasks

import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.copyhandler.InterDriverCopyHandler
import org.com.jetbrains.bigdatatools.tencent.cos.driver.TencentCosDriver
import org.com.jetbrains.bigdatatools.tencent.cos.driver.TencentCosFileInfo

class InternalTencentCosCopyHandler : InterDriverCopyHandler {
  override fun canHandle(fromInfo: FileInfo, toDriver: Driver): Boolean {
    // Both conditions must hold, so a copy between two separate Tencent COS driver instances is
    // not accepted here.
    return fromInfo.driver == toDriver && toDriver is TencentCosDriver
  }

  override fun buildCopyTask(fromInfo: FileInfo,
                             toPath: RfsPath,
                             toDriver: Driver,
                             exportFormat: ExportFormat?,
                             additionalParams: Map<String, Any?>): TencentCosInternalCopyTask {
    // exportFormat is dropped, and a source that is not a TencentCosFileInfo fails the cast with
    // ClassCastException.
    return TencentCosInternalCopyTask(
      fromInfo as TencentCosFileInfo, toPath, toDriver as TencentCosDriver, false,
      additionalParams
    )
  }
}
