/*
 * Starts a driver's updater and then refreshes its connection on a pooled thread, and ensures path
 * strings begin with a slash.
 */
package com.jetbrains.bigdatatools.common.rfs.util

import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.initDriverUpdater
import com.jetbrains.bigdatatools.util.executeOnPooledThread

object RfsDriverUtil {
  fun <T : Driver> initUpdaters(driver: T) = executeOnPooledThread {
    driver.initDriverUpdater()
    driver.refreshConnection(false)
  }
}

/**
 * For example, "a/b" becomes "/a/b", and "/a" stays unchanged.
 */
fun String.withPrefixSlash(): String = if (startsWith("/")) this else "/$this"
