/*
 * Holds one listing result: its file infos, whether it is a folder object, and an optional next
 * marker.
 */
package com.jetbrains.bigdatatools.common.filestorages.storage.model

import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo

data class RfsObjectListResult(val fileInfos: List<FileInfo>,
                               val isFolderObject: Boolean,
                               val nextMarker: String? = null)
