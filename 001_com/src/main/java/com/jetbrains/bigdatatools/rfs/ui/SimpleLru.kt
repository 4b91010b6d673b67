/*
 * Holds at most four driver-path entries in one process-wide set and drops the oldest entry when
 * full.
 */
package com.jetbrains.bigdatatools.rfs.ui

import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath

@Suppress("UnstableApiUsage")
object SimpleLru {
  private const val LIMIT = 4

  private val cache = mutableSetOf<RfsCachedPath>()

  val all: List<RfsCachedPath>
    get() = cache.toList()

  fun add(driverId: String, path: RfsPath) {
    // mutableSetOf keeps insertion order, so first() is the earliest entry. Evicting before adding
    // keeps the size at or below LIMIT.
    if (cache.size >= LIMIT)
      cache.remove(cache.first())
    cache.add(RfsCachedPath(driverId, path))
  }
}
