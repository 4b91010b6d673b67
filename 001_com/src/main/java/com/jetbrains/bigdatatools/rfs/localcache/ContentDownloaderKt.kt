/*
 * Reads the first MAGIC_SIZE bytes of a remote file; bytes not read stay zero.
 */
@file:JvmName("ContentDownloaderKt")

package com.jetbrains.bigdatatools.rfs.localcache

import com.jetbrains.bigdatatools.rfs.driver.FileInfo

fun FileInfo.readMagic(): ByteArray {
  val magic = ByteArray(ContentDownloader.MAGIC_SIZE)
  this.readStream(0)?.use {
    it.read(magic)
  }
  return magic
}
