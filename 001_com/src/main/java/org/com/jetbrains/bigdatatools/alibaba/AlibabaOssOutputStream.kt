/*
 * Writes an OSS object as a multipart upload. The constructor starts the upload and keeps its id,
 * each array write sends one numbered part and records its ETag, and close either completes the
 * upload with those ETags or aborts it if a part failed. Single-byte writes throw, so the stream
 * must sit behind a buffer. Writes are serialized on one lock so part numbers and the order of
 * recorded ETags match.
 */
package org.com.jetbrains.bigdatatools.alibaba

import com.aliyun.oss.model.AbortMultipartUploadRequest
import com.aliyun.oss.model.CompleteMultipartUploadRequest
import com.aliyun.oss.model.InitiateMultipartUploadRequest
import com.aliyun.oss.model.PartETag
import com.aliyun.oss.model.UploadPartRequest
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import java.io.ByteArrayInputStream
import java.io.OutputStream

class AlibabaOssOutputStream(private val driver: AlibabaOssDriver,
                             private val filePath: RfsPath) : OutputStream() {

  /**
   * The part number of the last uploaded part; the first part is numbered 1.
   */
  @Volatile
  private var counter = 0
  /**
   * Once set, close aborts the upload instead of completing it.
   */
  @Volatile
  private var failed = false
  private val partTags = mutableListOf<PartETag>()
  val bucketName = MultiBucketUtils.getBucketName(filePath)
  private val objectName = driver.keyFromPath(filePath)
  private val ossClient = driver.client
  private val uploadId: String
  private val lock = Object()

  /**
   * The upload starts at construction, so if initiation throws, no stream exists to abort.
   */
  init {
    val client = driver.client
    val request = InitiateMultipartUploadRequest(MultiBucketUtils.getBucketName(filePath), driver.keyFromPath(filePath))

    val upResult = client.initiateMultipartUpload(request)
    this.uploadId = upResult.uploadId
  }

  override fun write(b: Int) {
    throw IllegalStateException("Must be used in buffered thread!")
  }

  override fun write(b: ByteArray, off: Int, len: Int): Unit = synchronized(lock) {
    // The slice is copied so it uploads as exactly one part; off 10 with len 5 sends those 5 bytes
    // as the next part. The nested call re-enters the same lock, which synchronized permits.
    write(b.copyOfRange(off, off + len))
  }

  override fun write(b: ByteArray): Unit = synchronized(lock) {
    val bucketName = MultiBucketUtils.getBucketName(filePath)
    val objectName = driver.keyFromPath(filePath)

    val uploadPartRequest = UploadPartRequest()
    uploadPartRequest.bucketName = bucketName
    uploadPartRequest.key = objectName
    uploadPartRequest.uploadId = uploadId
    uploadPartRequest.inputStream = ByteArrayInputStream(b)
    uploadPartRequest.partSize = b.size.toLong()
    uploadPartRequest.partNumber = ++counter
    val uploadPartResult = try {
      ossClient.uploadPart(uploadPartRequest)
    }
    catch (e: Throwable) {
      failed = true
      throw e
    }
    // ETags are kept in part order because completing the upload needs the full list.
    partTags.add(uploadPartResult.partETag)
  }

  override fun close() {
    if (failed) {
      ossClient.abortMultipartUpload(AbortMultipartUploadRequest(bucketName, objectName, uploadId))
      // After a failed part, close aborts the upload and returns without throwing.
      return
    }
    val completeMultipartUploadRequest = CompleteMultipartUploadRequest(bucketName, objectName, uploadId, partTags)
    try {
      ossClient.completeMultipartUpload(completeMultipartUploadRequest)
    }
    catch (e: Throwable) {
      runCatching {
        ossClient.abortMultipartUpload(AbortMultipartUploadRequest(bucketName, objectName, uploadId))
      }.exceptionOrNull()?.let { e.addSuppressed(it) }
      throw e
    }
  }
}
