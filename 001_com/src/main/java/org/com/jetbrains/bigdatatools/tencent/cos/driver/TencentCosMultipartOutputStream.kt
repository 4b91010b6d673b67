/*
 * Streams data to COS as a multipart upload. The constructor starts the upload and keeps its
 * uploadId, so building the stream already makes a network call. Each array write, serialized by
 * one lock, becomes one numbered part, and its ETag is collected. close() completes the upload
 * with those ETags, or aborts it if any part upload threw.
 */
package org.com.jetbrains.bigdatatools.tencent.cos.driver

import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.qcloud.cos.COSClient
import com.qcloud.cos.model.AbortMultipartUploadRequest
import com.qcloud.cos.model.CompleteMultipartUploadRequest
import com.qcloud.cos.model.InitiateMultipartUploadRequest
import com.qcloud.cos.model.PartETag
import com.qcloud.cos.model.UploadPartRequest
import java.io.ByteArrayInputStream
import java.io.OutputStream

class TencentCosMultipartOutputStream(private val driver: TencentCosDriver, private val filePath: RfsPath)
  : OutputStream() {
    private val bucketName: String = MultiBucketUtils.getBucketName(filePath)
    private val objectName: String = driver.keyFromPath(filePath)

    private val ossClient: COSClient = driver.client

    private val uploadId: String

    private val lock = Object()
    @Volatile
    private var counter = 0
    @Volatile
    private var failed = false
    private val partTags = mutableListOf<PartETag>()

    init {
        val client = driver.client
        val request = InitiateMultipartUploadRequest(MultiBucketUtils.getBucketName(filePath), driver.keyFromPath(filePath))
        val upResult = client.initiateMultipartUpload(request)
        uploadId = upResult.uploadId
    }

    override fun write(b: Int) {
        // Single bytes are rejected because each write becomes a whole part, so callers must wrap
        // this stream in a buffer that passes chunks.
        error("Must be used in buffered thread!")
    }

    override fun write(b: ByteArray, off: Int, len: Int) {
        synchronized(lock) {
            // The slice is copied because the part body reads the whole array: off=2, len=3 sends
            // indices 2..4. The nested call takes the same lock again, which synchronized allows.
            val bytes = b.copyOfRange(off, off + len)
            write(bytes)
        }
    }

    override fun write(b: ByteArray) {
        synchronized(lock) {
            val bucketName: String = MultiBucketUtils.getBucketName(filePath)
            val objectName: String = driver.keyFromPath(filePath)

            // Each write is uploaded as one part of the multipart upload.
            val inputStream = ByteArrayInputStream(b)

            val uploadPartRequest = UploadPartRequest()
            uploadPartRequest.bucketName = bucketName
            uploadPartRequest.key = objectName
            uploadPartRequest.uploadId = uploadId
            uploadPartRequest.inputStream = inputStream
            uploadPartRequest.partSize = b.size.toLong()
            uploadPartRequest.partNumber = counter + 1
            // The counter is advanced before uploading, so a failed part still uses up its number.
            ++counter

            val uploadPartResult = try {
                ossClient.uploadPart(uploadPartRequest)
            }
            catch (e: Throwable) {
                failed = true
                throw e
            }
            // Under the lock, the ETags are appended in part-number order, the order that
            // completion expects.
            partTags += uploadPartResult.partETag
        }
    }

    override fun close() {
        if (failed) {
            ossClient.abortMultipartUpload(AbortMultipartUploadRequest(bucketName, objectName, uploadId))
            return
        }
        // If there were no writes, completion is requested with an empty part list.
        val completeMultipartUploadRequest = CompleteMultipartUploadRequest(bucketName, objectName, uploadId, partTags)

        try {
            ossClient.completeMultipartUpload(completeMultipartUploadRequest)
        }
        catch (e: Throwable) {
            // A failed abort is attached as suppressed, so the completion error is still the one
            // thrown.
            runCatching {
                ossClient.abortMultipartUpload(AbortMultipartUploadRequest(bucketName, objectName, uploadId))
            }.exceptionOrNull()?.let { e.addSuppressed(it) }
            throw e
        }
    }
}
