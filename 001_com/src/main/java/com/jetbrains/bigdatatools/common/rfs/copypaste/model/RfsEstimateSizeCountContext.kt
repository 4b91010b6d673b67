/*
 * Accumulates file counts and sizes from a directory walk; cancellation comes only from the
 * optional indicator.
 */
package com.jetbrains.bigdatatools.common.rfs.copypaste.model

import com.intellij.openapi.progress.ProgressIndicator

class RfsEstimateSizeCountContext(val indicator: ProgressIndicator?) {
  var size: Long = 0
    private set
  var count: Int = 0
    private set

  val isCanceled: Boolean
    get() = indicator?.isCanceled == true

  fun updateSizeCount(count: Int, size: Long) {
    this.count += count
    this.size += size
  }
}
