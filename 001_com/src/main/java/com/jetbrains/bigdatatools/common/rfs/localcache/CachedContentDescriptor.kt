/*
 * Identifies one cached page of a remote file by its FileInfo and page number.
 */
package com.jetbrains.bigdatatools.common.rfs.localcache

import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo

data class CachedContentDescriptor(val fileInfo: FileInfo,
                                   val pageNum: Long)
