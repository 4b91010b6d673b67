/*
 * Returns the delegate's string lists one at a time, reading one list ahead. It stops once the
 * summed character length of the lists read after the first exceeds the limit. A cachedSize of -1
 * marks the end.
 */
package org.jetbrains.hdfsplugin.hdfs.client.analyzing.parquet

//stateful decorator
class TotalSizeLimitingIterator(private val limit: Int, private val delegate: CompoundIterator<String>) : Iterator<List<String>> {
    private var size = 0L

    private var cached: List<String> = emptyList()
    private var cachedSize = 0

    init {
        if (delegate.hasNext()) {
            //first call
            cached = delegate.next()
            // The first list's length is not added to size, so a first list is always returned.
            cachedSize = cached.sumBy { it.length }
        } else {
            cachedSize = -1
        }
    }

    override fun hasNext() = cachedSize > -1

    override fun next(): List<String> {
        val t = cached

        if (!delegate.hasNext()) {
            cachedSize = -1
        } else {
            cached = delegate.next()
            cachedSize = cached.sumBy { it.length }
            size += cachedSize
            // With limit 10 and lists of lengths 4, 6 and 5, size reaches 11 on the third list, so
            // that list is never returned.
            if (size > limit) {
                cachedSize = -1
            }
        }

        return t
    }
}
