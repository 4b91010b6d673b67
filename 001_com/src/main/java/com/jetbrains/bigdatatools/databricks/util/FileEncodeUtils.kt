/*
 * Streams a file in fixed-size blocks, Base64-encodes each block on its own, and hands every
 * encoded string to chunkHandler in file order. It also reports progress and, for full blocks,
 * stops if the indicator is cancelled.
 */
package com.jetbrains.bigdatatools.databricks.util

import com.intellij.openapi.progress.ProgressIndicator
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.util.Base64

object FileEncodeUtils {

  fun readByChunksEncodeToBase64(file: File,
                                 progressIndicator: ProgressIndicator?,
                                 bufferSize: Int = 195584,
                                 chunkHandler: (String) -> Unit) {
    BufferedInputStream(FileInputStream(file), bufferSize).use { input ->
      val fileSize = file.length()
      var read = 0L
      val encoder = Base64.getEncoder()

      var chunk = ByteArray(bufferSize)
      while (true) {
        // A read shorter than the buffer is taken as the end. For example, a 400000-byte file with
        // the default size gives two full chunks and then an 8832-byte tail, which is trimmed,
        // encoded, and sets the fraction to 1.0.
        val len = input.read(chunk)
        if (len != bufferSize) {
          if (len > 0) {
            chunk = chunk.copyOf(len)
            val base64 = encoder.encodeToString(chunk)
            chunkHandler(base64)
            progressIndicator?.fraction = 1.0
          }
          break

        }
        // Cancellation is checked only after a full read and before that block is passed on.
        if (progressIndicator?.isCanceled == true) {
          break
        }
        val base64 = encoder.encodeToString(chunk)
        chunkHandler(base64)
        read += bufferSize
        progressIndicator?.fraction = read.toDouble() / fileSize

        // The kilobyte figures use integer division.
        progressIndicator?.text2 = DbMessagesBundle.message("upload.progress.text", read / 1024, fileSize / 1024)
      }
    }

  }
}
