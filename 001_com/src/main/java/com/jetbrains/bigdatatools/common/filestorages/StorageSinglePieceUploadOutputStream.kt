/*
 * Buffers every written byte in a temporary file and hands the file to a subclass for upload when
 * the stream is closed. Subclasses read tempFile in uploadFile.
 */
package com.jetbrains.bigdatatools.common.filestorages

import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.bigdatatools.common.filestorages.storage.MultibucketDriverBase
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

abstract class StorageSinglePieceUploadOutputStream(open val driver: MultibucketDriverBase) : OutputStream() {
  protected val tempFile: File = FileUtil.createTempFile("storage-upload-file", null, true)

  private val fileOutputStream: FileOutputStream = FileOutputStream(tempFile)

  override fun write(i: Int) {
    fileOutputStream.write(i)
  }

  override fun write(b: ByteArray) {
    fileOutputStream.write(b)
  }

  override fun write(b: ByteArray, off: Int, len: Int) {
    fileOutputStream.write(b, off, len)
  }

  override fun flush() {
    fileOutputStream.flush()
  }

  override fun close() {
    try {
      fileOutputStream.close()
      // Closing first puts all bytes on disk before the upload reads them. The finally block
      // deletes the temp file even if the upload throws.
      uploadFile()
    }
    finally {
      tempFile.delete()
    }
  }

  protected abstract fun uploadFile()
}
