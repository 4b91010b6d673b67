/*
 * Splits writes into pageSize chunks: single bytes and whole arrays route to write(b, off, len),
 * which checks bounds and then calls writePage once per chunk.
 */
package org.jetbrains.hdfsplugin.hdfs

import java.io.OutputStream

abstract class PagedOutputStream(val pageSize: Int) : OutputStream() {
    protected abstract fun writePage(b: ByteArray, off: Int, len: Int)

    override fun write(b: Int) {
        write(byteArrayOf(b.toByte()))
    }

    override fun write(b: ByteArray) {
        write(b, 0, b.size)
    }

    override fun write(b: ByteArray, off: Int, len: Int) {
        if (off < 0) throw IndexOutOfBoundsException("Negative offset $off")
        if (len < 0) throw IndexOutOfBoundsException("Negative length $len")
        if (len > b.size - off) throw IndexOutOfBoundsException("Read length $len is bigger then buffer space ${b.size - off} (buffer size ${b.size} with offset $off)")

        var current = 0
        while (current < len) {
            // The last chunk may be shorter; len 10 with pageSize 4 writes 4, 4, then 2.
            val bytesToWrite = minOf(pageSize, len - current)
            writePage(b, off + current, bytesToWrite)
            current += bytesToWrite
        }
    }
}
