/*
 * Extension helpers for a Driver: connection checks driven by a DriverRefreshStrategy, matching
 * path strings against the home URI and alternative roots, creating a file with text, and walking
 * an RfsPath down the file tree to its deepest existing entry. The two walkers share one loop and
 * differ only in data source: findClosestCachedInfo starts from the cached info of root and reads
 * cachedChildren, while findClosestInfo starts from homeInfo and calls children.
 */
package com.jetbrains.bigdatatools.rfs.driver

import com.intellij.util.containers.tail
import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalDriver
import com.jetbrains.bigdatatools.rfs.util.withSlash

fun Driver.isLocal(): Boolean {
  return this is LocalDriver
}

/**
 * REFRESH_IF_DISCONNECTED reconnects only when isAvailable reports FAILED. The callback receives
 * CONNECTING before each refreshConnection call and never receives the final status.
 */
fun Driver.checkConnection(refreshStrategy: DriverRefreshStrategy,
                           ignoreExceptions: Boolean = true,
                           onIntermediateStates: (DriverConnectionStatus) -> Unit = {}): DriverConnectionStatus {
  return when (refreshStrategy) {
    DriverRefreshStrategy.NO_REFRESH -> this.isAvailable(ignoreExceptions)
    DriverRefreshStrategy.REFRESH_IF_DISCONNECTED -> {
      val connectionStatus = this.isAvailable(ignoreExceptions)
      if (connectionStatus == DriverConnectionStatus.FAILED) {
        onIntermediateStates(DriverConnectionStatus.CONNECTING)
        this.refreshConnection(ignoreExceptions)
      }
      else connectionStatus
    }
    DriverRefreshStrategy.FORCE_REFRESH -> {
      onIntermediateStates(DriverConnectionStatus.CONNECTING)
      this.refreshConnection(ignoreExceptions)
    }
  }
}

fun Driver.matchingPrefix(path: String): String? {
  val home = this.homeUri
  if (path.startsWith(home)) return home
  if (path + "/" == home) return path
  return alternativeRoots.find { path.startsWith(it) }

}

/**
 * Works in the reverse direction from matchingPrefix: it returns a root that begins with path, so
 * path is the root itself or lies above it.
 */
fun Driver.prefixOfRoot(path: String): String? {
  val home = this.homeUri
  if (home.startsWith(path)) return home
  return alternativeRoots.find { it.startsWith(path) }
}

fun Driver.createWithContent(path: RfsPath, content: String): Boolean {
  // If create returns null, the result is false and nothing is written.
  val info = create(path, false) ?: return false
  return write(info, content.toByteArray(), false)
}

/**
 * Searches for the most nested [FileInfo] of the cached file tree
 * Works fast but might return outdated info
 */
fun Driver.findClosestCachedInfo(rfsPath: RfsPath): FileInfo? {
  // Returns null only when the root has no cached info.
  val parentInfo = fileInfoManager.getCachedFileInfoOrReload(root)?.fileInfo ?: return null
  var currentFile: FileInfo = parentInfo
  if (rfsPath.isRoot())
    return currentFile
  var elements = rfsPath.elements
  nextNestingLevel@ while (true) {
    // The walk stops at the first level whose children are not cached. Example: for a/b/c, if b's
    // children are not cached, b is returned.
    val currentChildren = cachedChildren(currentFile) ?: return currentFile
    currentFile = currentChildren.firstOrNull { file -> file.name.isNotBlank() && elements.first() == file.name }
                  ?: return currentFile
    while (true) {
      // The child matched elements.first(), so its element is dropped and the walk descends one
      // level; when no elements remain, that child is the target.
      if (elements.firstOrNull() != currentFile.name)
        return currentFile
      elements = elements.tail
      if (elements.isEmpty()) return currentFile
      continue@nextNestingLevel
    }
  }
}

/**
 * Starts from homeInfo rather than root, and returns null if homeInfo is absent.
 */
fun Driver.findClosestInfo(rfsPath: RfsPath): FileInfo? {
  val root = this.homeInfo ?: return null
  var currentFile: FileInfo = root
  if (rfsPath.isRoot())
    return currentFile
  var elements = rfsPath.elements
  nextNestingLevel@ while (true) {
    // Each level calls children, unlike the cached variant.
    val currentChildren = children(currentFile) ?: return currentFile
    currentFile = currentChildren.firstOrNull { file -> file.name.isNotBlank() && elements.first() == file.name }
                  ?: return currentFile
    while (true) {
      if (elements.firstOrNull() != currentFile.name)
        return currentFile
      elements = elements.tail
      if (elements.isEmpty()) return currentFile
      continue@nextNestingLevel
    }
  }
}

/**
 * A null suffix adds nothing, and a suffix "/x" is appended as "x".
 */
fun Driver.directoryWithSuffix(path: RfsPath, suffix: String?): RfsPath {
  return createRfsPath(withSlash(path.stringRepresentation()) + (suffix?.removePrefix("/") ?: ""))
}
