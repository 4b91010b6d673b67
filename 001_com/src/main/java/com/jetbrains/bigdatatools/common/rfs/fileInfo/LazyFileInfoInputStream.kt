/*
 * Wraps an input stream whose creation is put off until the first read, skip, mark, close or other
 * call, after which every call is forwarded to that same stream.
 */
package com.jetbrains.bigdatatools.common.rfs.fileInfo

import java.io.InputStream
import java.io.OutputStream

/**
 * Lazy intialize inputStream
 */
abstract class LazyFileInfoInputStream : InputStream() {
  /**
   * Kotlin's default lazy is synchronized, so initStream runs at most once even across threads,
   * and its result is cached.
   */
  private val lazyStream = lazy { initStream() }

  abstract fun initStream(): InputStream

  override fun close() {
    // If nothing was read yet, closing still calls initStream first, then closes the stream it
    // returns.
    lazyStream.value.close()
  }

  override fun read(): Int = lazyStream.value.read()

  override fun read(b: ByteArray): Int = lazyStream.value.read(b)

  override fun read(b: ByteArray, off: Int, len: Int): Int = lazyStream.value.read(b, off, len)

  override fun readAllBytes(): ByteArray = lazyStream.value.readAllBytes()

  override fun readNBytes(len: Int): ByteArray = lazyStream.value.readNBytes(len)

  override fun readNBytes(b: ByteArray?, off: Int, len: Int): Int {
    return lazyStream.value.readNBytes(b, off, len)
  }

  override fun skip(n: Long): Long = lazyStream.value.skip(n)

  override fun available(): Int = lazyStream.value.available()

  override fun mark(readlimit: Int) {
    lazyStream.value.mark(readlimit)
  }

  override fun reset() {
    lazyStream.value.reset()
  }

  override fun markSupported(): Boolean = lazyStream.value.markSupported()

  override fun transferTo(out: OutputStream?): Long = lazyStream.value.transferTo(out)
}
