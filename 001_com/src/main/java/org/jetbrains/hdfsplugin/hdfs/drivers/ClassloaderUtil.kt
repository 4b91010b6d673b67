/*
 * Runs block with the receiver's class loader as the thread context loader and restores the
 * previous one afterwards, even if block throws.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers

inline fun <T : Any, R> T.withPluginClassLoader(block: () -> R): R {
    val thread = Thread.currentThread()
    val oldClassLoader = thread.contextClassLoader
    try {
        Thread.currentThread().contextClassLoader = javaClass.classLoader
        return block()
    } finally {
        Thread.currentThread().contextClassLoader = oldClassLoader
    }
}
