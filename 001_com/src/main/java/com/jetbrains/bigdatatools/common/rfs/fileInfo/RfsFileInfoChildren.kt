/*
 * One folder listing: its entries, which may be null, plus the optional marker of this part and of
 * the next.
 */
package com.jetbrains.bigdatatools.common.rfs.fileInfo

import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo

data class RfsFileInfoChildren(val fileInfos: List<FileInfo>?,
                               val marker: RfsListMarker? = null,
                               val nextMarker: RfsListMarker? = null)
