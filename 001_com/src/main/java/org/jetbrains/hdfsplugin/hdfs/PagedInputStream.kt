/*
 * Adapts page-by-page reading to InputStream: every read variant funnels into read(b, off, len),
 * which validates bounds and then asks the subclass's readPage for chunks of at most pageSize
 * bytes until the request is filled or input ends.
 */
package org.jetbrains.hdfsplugin.hdfs

import java.io.InputStream

abstract class PagedInputStream(val pageSize: Int) : InputStream() {
    protected abstract fun readPage(b: ByteArray, off: Int, len: Int): Int

    override fun read(): Int {
        val buffer = ByteArray(1)
        return if (read(buffer) == 1) buffer[0].toInt() and 0xFF else -1
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        if (off < 0) throw IndexOutOfBoundsException("Negative offset $off")
        if (len < 0) throw IndexOutOfBoundsException("Negative length $len")
        if (len > b.size - off) throw IndexOutOfBoundsException("Read length $len is bigger then buffer space ${b.size - off} (buffer size ${b.size} with offset $off)")

        var current = 0
        while (current < len) {
            val bytesRead = readPage(b, off + current, minOf(pageSize, len - current))
            // Returns -1 only when nothing was read at all; otherwise it returns the partial
            // count.
            if (bytesRead == -1) return if (current == 0) -1 else current
            current += bytesRead
        }
        return current
    }

    override fun read(b: ByteArray) = read(b, 0, b.size)
}
