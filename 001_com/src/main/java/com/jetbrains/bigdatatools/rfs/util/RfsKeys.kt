/*
 * Reads two refresh settings from system properties once, logging any error and falling back to
 * defaults.
 */
package com.jetbrains.bigdatatools.rfs.util

import com.intellij.openapi.diagnostic.Logger

object RfsKeys {
  private val logger = Logger.getInstance(this::class.java)

  val REFRESH_ENABLED = try {
    System.getProperty("bdide.disable.hdfs.autorefresh", "false")?.toBoolean()?.not() ?: true
  }
  catch (t: Throwable) {
    logger.error(t)
    true
  }

  val REFRESH_TIMEOUT = try {
    // The property is in seconds with a default of 30, and it is stored as milliseconds.
    Integer.getInteger("bdt.rfs.refresh.driver", 30).toInt() * 1000
  }
  catch (t: Throwable) {
    logger.error(t)
    30 * 1000
  }

}
