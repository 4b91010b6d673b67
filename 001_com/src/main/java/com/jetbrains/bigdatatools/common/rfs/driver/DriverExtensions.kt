package com.jetbrains.bigdatatools.common.rfs.driver

import com.jetbrains.bigdatatools.common.rfs.driver.local.LocalDriver
import com.jetbrains.bigdatatools.common.util.SimpleRfsUpdater
import com.jetbrains.bigdatatools.rfs.util.withSlash

val Driver.isLocal: Boolean
  get() = this is LocalDriver

/**
 * The home prefix [path] starts with, or null when [path] is not under this driver.
 */
fun Driver.matchingPrefix(path: String): String? {
  val home = getHomeUri()
  if (home.isEmpty()) return null
  if (path.startsWith(home)) return home
  if (path.withSlash() == home) return path
  return null
}

/**
 * The home when [path] is a prefix of it, for completing a path that is still typed.
 */
fun Driver.prefixOfRoot(path: String): String? {
  val home = getHomeUri()
  return if (home.startsWith(path)) home else null
}

/**
 * The part of [path] below the driver home, or null when [path] is not under it.
 */
fun Driver.pathStringFromRoot(path: String): String? {
  val prefix = matchingPrefix(path) ?: return null
  return path.removePrefix(prefix)
}

fun presentableText(driver: Driver, path: RfsPath): String = driver.presentableName + "/" + path.stringRepresentation()

fun FileInfo.parentPath(): RfsPath = path.parent ?: driver.root

fun FileInfo.writeLocked(): Boolean {
  val fp = permission
  return fp != null && !fp.writeable
}

fun FileInfo.readLocked(): Boolean {
  val fp = permission
  return fp != null && !fp.readable
}

/**
 * Searches for the most nested [FileInfo] of the cached file tree
 * Works fast but might return outdated info
 */
fun Driver.findClosestCachedInfo(rfsPath: RfsPath): FileInfo? {
  var current: FileInfo = fileInfoManager.getCachedFileInfoOrReload(root) ?: return null
  for (element in rfsPath.elements) {
    val children = fileInfoManager.getCachedChildren(current.path)?.result?.fileInfos ?: return current
    current = children.firstOrNull { it.name.isNotBlank() && it.name == element } ?: return current
  }
  return current
}

fun Driver.initDriverUpdater() {
  val delay = 60000
  val updater = SimpleRfsUpdater(this, delay, runOnlyInActiveFrame = false)

  updater.scheduleUpdate {
    if (fileInfoManager.connectionStatus is FailedConnectionStatus) {
      refreshConnection(false)
    }
    return@scheduleUpdate false
  }
}
