/*
 * Reads a DBFS file as an InputStream by asking the client for base64-encoded chunks at a tracked
 * offset, decoding them and copying the bytes into the caller's buffer. Each read call moves the
 * offset forward, so the next call carries on from where the last one ended. The single-byte read
 * goes through the array read.
 */
package com.jetbrains.bigdatatools.databricks.rfs.dbfs

import com.jetbrains.bigdatatools.databricks.client.DatabricksClient
import java.io.InputStream
import java.util.Base64

class DbfsInputStream(val client: DatabricksClient,
                      val path: String,
                      initOffset: Long) : InputStream() {
  companion object {
    /**
     * Caps each request, so a 3 MB read makes three requests of 1048576 bytes.
     */
    const val MAX_LEN_READ: Long = 1048576L // 1 Mb
  }

  private var readOffset = initOffset
  private val decoder = Base64.getDecoder()

  override fun read(b: ByteArray): Int {
    return read(b, 0, b.size)
  }

  override fun read(b: ByteArray, off: Int, len: Int): Int {
    if (len == 0) return 0
    var downloadedLen = 0
    var realDownloadLen: Long

    // Fetch in chunks of at most MAX_LEN_READ until the request is filled or the file ends
    while (downloadedLen < len) {
      // For len 1500000, the first request asks for 1048576 bytes and the next for the remaining
      // 451424.
      realDownloadLen = minOf(len - downloadedLen.toLong(), MAX_LEN_READ)
      val readChunk = client.dbfsReadChunk(path, readOffset, realDownloadLen)
      val readBytesEncoded = readChunk.data
      val readBytes = decoder.decode(readBytesEncoded!!)
      readOffset += readChunk.bytesRead
      // The upper bound is clipped to the buffer size.
      for (i in off + downloadedLen until (off + downloadedLen + readChunk.bytesRead).coerceAtMost(b.size.toLong())) {
        b[i.toInt()] = readBytes[i.toInt() - off - downloadedLen]
      }

      downloadedLen += readChunk.bytesRead.toInt()

      // A chunk with zero bytes marks the end of the file and stops the loop.
      if (readChunk.bytesRead.toInt() == 0) break
    }

    // Returns -1 only when this call read nothing at all.
    return if (downloadedLen == 0) -1 else downloadedLen
  }

  override fun read(): Int {
    val array = ByteArray(1)

    val count = read(array)
    // Masks the byte to 0..255, as the InputStream contract requires.
    return if (count == -1) -1 else array[0].toInt() and 0xFF
  }
}
