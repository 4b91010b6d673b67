/*
 * Wraps a source stream so that each successful read adds to a per-file byte total passed to
 * RfsCopyMoveContext.updateBytes. The next read after the context is canceled throws
 * ProcessCanceledException.
 */
package com.jetbrains.bigdatatools.common.rfs.copypaste.utils

import com.intellij.openapi.progress.ProcessCanceledException
import com.jetbrains.bigdatatools.common.rfs.copypaste.model.RfsCopyMoveContext
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.util.DelegatingInputStream
import java.io.InputStream

class RfsCopyProgressMonitorInputStream(inputStream: InputStream, private val context: RfsCopyMoveContext) : DelegatingInputStream(inputStream) {
  private var read: Long = 0

  private fun count(n: Long) {
    if (context.isCanceled) throw ProcessCanceledException()
    // End of stream (-1) and zero-length reads leave the total unchanged.
    if (n > 0) {
      read += n
      context.updateBytes(read)
    }
  }

  override fun read(): Int = super.read().also { if (it >= 0) count(1) }

  override fun read(b: ByteArray, off: Int, len: Int): Int = super.read(b, off, len).also { count(it.toLong()) }

  companion object {
    fun createFor(context: RfsCopyMoveContext, fromInfo: FileInfo): InputStream =
      RfsCopyProgressMonitorInputStream(fromInfo.readStream(0, null).resultOrThrow(), context)
  }
}
