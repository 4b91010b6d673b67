/*
 * Pairs a folder path with an optional list marker; equality compares both.
 */
package com.jetbrains.bigdatatools.common.rfs.fileInfo

import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath

data class RfsChildrenPartId(val rfsPath: RfsPath, val markerId: RfsListMarker?)
