package com.jetbrains.bigdatatools.common.util

import java.io.InputStream

/**
 * An [InputStream] which forwards all input to another [InputStream].
 */
open class DelegatingInputStream(private val innerStream: InputStream) : InputStream() {

  override fun read() = innerStream.read()

  /**
   * skip, mark and reset are not forwarded, so they keep InputStream's own behaviour.
   */
  override fun read(b: ByteArray, off: Int, len: Int) = innerStream.read(b, off, len)

  override fun available() = innerStream.available()

  override fun close() {
    innerStream.close()
  }
}
