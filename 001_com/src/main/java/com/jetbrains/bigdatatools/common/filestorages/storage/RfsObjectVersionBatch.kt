/*
 * Carries one batch of version records for a storage path, a versioning-support flag and an
 * optional id for a following batch.
 */
package com.jetbrains.bigdatatools.common.filestorages.storage

import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath

data class RfsObjectVersionBatch(val rfsPath: RfsPath,
                                 val versions: List<RfsObjectInfo>,
                                 val isVersioningSupport: Boolean,
                                 val nextBatchId: String?) {
  companion object {
    /**
     * The empty batch still reports versioning as supported and carries no next batch id.
     */
    fun empty(rfsPath: RfsPath) = RfsObjectVersionBatch(rfsPath, emptyList(), true, null)

  }
}
