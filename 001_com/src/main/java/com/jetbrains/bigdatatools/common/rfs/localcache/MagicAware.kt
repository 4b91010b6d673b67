/*
 * Lets a downloader claim a file by its leading bytes.
 */
package com.jetbrains.bigdatatools.common.rfs.localcache

interface MagicAware {
  fun checkMagic(bytes: ByteArray): Boolean
}
