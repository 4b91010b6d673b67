/*
 * Pairs a local cache file with optional, replaceable metadata and a timestamp.
 */
package com.jetbrains.bigdatatools.rfs.localcache

import java.io.File

data class CachedContent(
  var meta: MetaInfo?,
  val cacheFile: File,
  val timestamp: Long
)
