/*
 * Persisted cache directory path and the recently used relative paths, most recent first.
 */
package com.jetbrains.bigdatatools.rfs.localcache

class RfsDownloadedStorageState(var mainDirPath: String? = null, var fileList: List<String> = emptyList())
