package com.jetbrains.bigdatatools.common.rfs.util

import com.intellij.openapi.diagnostic.Logger

object RfsKeys {
  private val logger = Logger.getInstance(RfsKeys::class.java)

  /**
   * Driver refresh timeout in milliseconds, read in seconds from the `bdt.rfs.refresh.driver` system property.
   */
  val REFRESH_TIMEOUT = try {
    // An unset or non-integer property gives 30, i.e. 30000 ms; a value of 10 gives 10000.
    Integer.getInteger("bdt.rfs.refresh.driver", 30) * 1000
  }
  catch (t: Throwable) {
    logger.error(t)
    30 * 1000
  }
}
