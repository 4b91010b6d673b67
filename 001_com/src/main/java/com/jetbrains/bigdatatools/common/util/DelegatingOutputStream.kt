/*
 * Each write, flush and close goes straight to the wrapped stream; the array write is overridden
 * so it also calls the inner stream's array method directly.
 */
package com.jetbrains.bigdatatools.common.util

import java.io.OutputStream

/**
 * An [OutputStream] which forwards all output to another [OutputStream].
 */
open class DelegatingOutputStream(private val innerStream: OutputStream) : OutputStream() {

  override fun write(b: Int) {
    innerStream.write(b)
  }

  override fun write(b: ByteArray) {
    innerStream.write(b)
  }

  override fun write(b: ByteArray, off: Int, len: Int) {
    innerStream.write(b, off, len)
  }

  override fun flush() {
    innerStream.flush()
  }

  override fun close() {
    innerStream.close()
  }
}
