/*
 * An OutputStream that uploads everything written to it to one S3 key. Array writes gather in
 * memory until they reach MULTIPART_THRESHOLD; from then on each write call is sent as its own
 * part of a multipart upload, which is created lazily. close either completes the multipart upload
 * or, if the threshold was never reached, stores the gathered bytes with one PutObject. A failed
 * part upload or completion aborts the multipart upload and rethrows. Single-byte writes throw, so
 * callers must write arrays.
 */
package org.com.jetbrains.bigdatatools.aws.s3.tasks

import java.io.OutputStream

import software.amazon.awssdk.core.sync.RequestBody
import software.amazon.awssdk.services.s3.model.AbortMultipartUploadRequest
import software.amazon.awssdk.services.s3.S3Client
import software.amazon.awssdk.services.s3.model.CompleteMultipartUploadRequest
import software.amazon.awssdk.services.s3.model.CompletedMultipartUpload
import software.amazon.awssdk.services.s3.model.CompletedPart
import software.amazon.awssdk.services.s3.model.CreateMultipartUploadRequest
import software.amazon.awssdk.services.s3.model.PutObjectRequest
import software.amazon.awssdk.services.s3.model.UploadPartRequest

/**
 * Use {@link java.io.BufferedOutputStream} with a 5 MB buffer.
 */
class S3MultipartUploadOutputStream(
  private val client: S3Client,
  private val bucketName: String,
  private val objectName: String,
) : OutputStream() {
  /**
   * Multipart mode starts once MULTIPART_THRESHOLD bytes have been written. Smaller writes before
   * that gather in pending, which close stores as the whole object with a single PutObject.
   */
  private var isMultipartInited = false
  /**
   * Each pre-threshold write builds a new array by concatenation, so memory use grows with
   * everything buffered so far.
   */
  private var pending = byteArrayOf()
  /**
   * uploadId is first read when the first part request is built, so CreateMultipartUpload runs
   * only if the threshold is reached. abortUpload can then reuse the value already created.
   */
  private val uploadId: String by lazy {
    val request = CreateMultipartUploadRequest.builder().bucket(bucketName).key(objectName).build()
    val upResult = client.createMultipartUpload(request)
    upResult.uploadId()
  }

  /**
   * Counts the parts uploaded so far. The next part number is counter + 1.
   */
  @Volatile
  private var counter: Int = 0

  private val partTags = mutableListOf<CompletedPart>()

  override fun write(b: Int) {
    throw IllegalStateException("Must be used in buffered thread!")
  }

  override fun write(b: ByteArray, off: Int, len: Int) {
    // Copies exactly len bytes starting at off, so write(ByteArray) never sees bytes outside the
    // requested slice.
    val destination = ByteArray(len)
    b.copyInto(destination, 0, off, off + len)
    write(destination)
  }

  override fun write(b: ByteArray) {
    // With writes of 3 MiB and then 3 MiB, the first stays pending. The second forms a 6 MiB array
    // that reaches the threshold and becomes part 1. After that, each write is uploaded alone
    // whatever its size, and pending is no longer read.
    val part = if (isMultipartInited) b else pending + b
    if (part.size >= MULTIPART_THRESHOLD) {
      isMultipartInited = true
    }
    if (!isMultipartInited) {
      pending = part
      return
    }

    val uploadPartRequest = UploadPartRequest.builder().bucket(bucketName).key(objectName).uploadId(uploadId).partNumber(
      counter + 1).build()
    val uploadPartResult = try {
      client.uploadPart(uploadPartRequest, RequestBody.fromBytes(part))
    }
    catch (e: Exception) {
      abortUpload(e)
      throw e
    }

    // Tags are appended in upload order, so partTags stays in ascending part-number order for
    // close.
    partTags.add(CompletedPart.builder().partNumber(counter + 1).eTag(uploadPartResult.eTag()).build())
    ++counter
  }

  override fun close() {
    // Without multipart, the gathered data is stored now by PutObject, so there is nothing to
    // complete. With nothing written, an empty object is still created at the key.
    if (!isMultipartInited) {
      putWhileObject(pending)
      return
    }
    val completedMultipartUpload = CompletedMultipartUpload.builder().parts(partTags).build()
    val completeMultipartUploadRequest = CompleteMultipartUploadRequest.builder().bucket(bucketName).key(objectName).uploadId(
      uploadId).multipartUpload(completedMultipartUpload).build()
    try {
      client.completeMultipartUpload(completeMultipartUploadRequest)
    }
    catch (e: Exception) {
      abortUpload(e)
      throw e
    }
  }

  /**
   * An abort failure is attached to cause as suppressed, so the caller still rethrows the original
   * exception.
   */
  private fun abortUpload(cause: Exception) {
    try {
      client.abortMultipartUpload(
        AbortMultipartUploadRequest.builder().bucket(bucketName).key(objectName).uploadId(uploadId).build())
    }
    catch (e: Exception) {
      cause.addSuppressed(e)
    }
  }

  /**
   * Stores the whole object with one request, replacing any object already at the key.
   */
  private fun putWhileObject(b: ByteArray) {
    val putObjectRequest = PutObjectRequest.builder().bucket(bucketName).key(objectName).build()
    client.putObject(putObjectRequest, RequestBody.fromBytes(b))
  }

  companion object {
    const val MULTIPART_THRESHOLD = 5 * 1024 * 1024
  }

}
