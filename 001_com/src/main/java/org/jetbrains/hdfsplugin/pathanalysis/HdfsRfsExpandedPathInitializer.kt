/*
 * Lists the files matching a path's wildcard through the driver on a pooled thread, so the caller
 * is not blocked by the listing.
 */
package org.jetbrains.hdfsplugin.pathanalysis

import com.jetbrains.bigdatatools.common.rfs.codeanalysis.RfsExpandedPathInitializer
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread
import org.jetbrains.hdfsplugin.highlight.condition.getWildcardFiles

class HdfsRfsExpandedPathInitializer : RfsExpandedPathInitializer {
  override fun expandPath(path: String, driver: Driver) {
    // expandPath returns at once; the listing runs later on a background thread.
    executeOnPooledThread {
      val wildcardFiles = driver.getWildcardFiles(path, true)
      wildcardFiles ?: emptyList()
    }
  }
}
