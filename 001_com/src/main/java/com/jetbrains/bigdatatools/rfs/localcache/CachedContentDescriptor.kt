/*
 * Identifies one cached page of a remote file by file and page number.
 */
package com.jetbrains.bigdatatools.rfs.localcache

import com.jetbrains.bigdatatools.rfs.driver.FileInfo

data class CachedContentDescriptor(val fileInfo: FileInfo, val pageNum: Long)
