/*
 * Extension functions on FileInfo and Driver move bytes between remote file streams and local
 * files or memory. Downloads go from downloadToTempFile to downloadToFile to transferPaged, which
 * reads the file's stream from an offset in fixed-size pages into a FileOutputStream. readFully
 * and read wrap their outcome in SafeResult and turn IOExceptions into a logged ErrorResult, while
 * transferPaged logs and rethrows. The write helpers get a write stream from the driver and close
 * it after writing.
 */
package com.jetbrains.bigdatatools.common.rfs.io

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.ErrorResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.OkResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import kotlin.math.min

object RfsIoUtils {
  private val logger = Logger.getInstance(RfsIoUtils::class.java)

  fun FileInfo.downloadToTempFile(offset: Long,
                                  size: Long,
                                  append: Boolean,
                                  pageSize: Int = 1024 * 1024): File {
    // The temp file's prefix is the file's name, and true asks for deletion on exit.
    val downloadFile = FileUtil.createTempFile(name, "rfs", true)
    downloadToFile(downloadFile, offset, size, append, pageSize)
    return downloadFile
  }

  fun FileInfo.downloadToFile(file: File, offset: Long, size: Long, append: Boolean, pageSize: Int = 1024 * 1024): Long {
    // With append true, the range is added after the file's existing content. The count returned
    // can be below size if the stream ends early. use closes the stream even when transferPaged
    // throws.
    return FileOutputStream(file, append).use { fos ->
      transferPaged(fos, offset, size, pageSize)
    }
  }


  fun FileInfo.readFully(): SafeResult<ByteArray> {
    return readStream(0, null).unwrap { dataStream ->
      dataStream.use {
        try {
          OkResult(it.readAllBytes())
        }
        catch (exception: IOException) {
          logger.warn(exception)
          ErrorResult<ByteArray>(exception)
        }
      }
    }
  }

  fun FileInfo.read(offset: Long, size: Int): SafeResult<ByteBuffer> {
    val byteBuffer = ByteBuffer.allocate(size)
    return readStream(offset, null).unwrap { inputStream ->
      var bytesRead = 0
      try {
        // A single read may return fewer bytes than asked, so it loops. For example, with size 10
        // a read of 6 is followed by a read of up to 4.
        while (bytesRead < size) {
          val readCount = inputStream.read(byteBuffer.array(), bytesRead, size - bytesRead)
          // If the stream ends before size bytes, the result is an error, never a partly filled
          // buffer.
          if (readCount == -1)
            return@unwrap ErrorResult<ByteBuffer>(Exception(MessagesBundle.message("read.stream.error.minus.one", path.stringRepresentation())))
          bytesRead += readCount
        }
      }
      catch (exception: IOException) {
        logger.warn(exception)
        return@unwrap ErrorResult<ByteBuffer>(exception)
      }
      finally {
        // The stream is closed on every path, including the early returns.
        inputStream.close()
      }
      if (bytesRead != -1) {
        OkResult(byteBuffer)
      }
      else {
        ErrorResult<ByteBuffer>(Exception("No read bytes for file"))
      }
    }
  }

  fun Driver.createFileWithContent(rfsPath: RfsPath, data: ByteArray, overwrite: Boolean = false): SafeResult<Unit> {
    return getWriteStream(rfsPath, overwrite, true).map { stream ->
      stream.use {
        it.write(data)
      }
    }
  }

  fun FileInfo.write(data: ByteArray, overwrite: Boolean = false) {
    // resultOrThrow throws if no stream can be opened. Later write failures are only logged and
    // never reach the caller.
    val stream = driver.getWriteStream(path, overwrite, false).resultOrThrow()
    try {
      stream.write(data, 0, data.size)
    }
    catch (e: IOException) {
      logger.warn("Cannot write data to $path", e)
    }
    finally {
      // The nested try lets close run even if flush throws.
      try {
        stream.flush()
      }
      finally {
        stream.close()
      }
    }
  }

  // Copies up to [size] bytes starting at [offset] into [to], one page at a time; stops early at end of stream.
  private fun FileInfo.transferPaged(to: OutputStream, offset: Long, size: Long, pageSize: Int = 1024 * 1024): Long {
    var transferred: Long = 0
    // A non-positive page size transfers nothing and never opens the stream.
    if (pageSize <= 0) return 0

    val inputStream = readStream(offset, null).resultOrThrow()
    val page = ByteArray(pageSize)
    try {
      while (transferred < size) {
        // For example, with size 2.5 MiB and pageSize 1 MiB, the reads ask for 1, 1, then 0.5 MiB.
        // The value never exceeds pageSize, so toInt cannot overflow.
        val bytesToRead = min(pageSize.toLong(), size - transferred)
        val read = inputStream.read(page, 0, bytesToRead.toInt())
        if (read == -1) return transferred
        to.write(page, 0, read)
        transferred += read
      }
    }
    catch (exception: IOException) {
      logger.warn(exception)
      // The error is passed on, since some pages may already have been written to [to].
      throw exception
    }
    finally {
      inputStream.close()
    }
    return transferred
  }
}
