/*
 * Lets a downloader claim files by their leading bytes during selection.
 */
package com.jetbrains.bigdatatools.rfs.localcache

interface MagicAware {
  fun checkMagic(bytes: ByteArray): Boolean
}
