/*
 * Serialized state: base directory path and recently used relative content paths.
 */
package com.jetbrains.bigdatatools.common.rfs.localcache

class RfsDownloadedStorageState(var mainDirPath: String? = null,
                                var fileList: List<String> = emptyList())
