/*
 * Moves data between S3 and local disk, or from one S3 location to another, either through a
 * TransferManager or through hand-driven multipart uploads and copies. The multipart paths split
 * data into numbered byte ranges, retry each part, and complete the upload with the collected part
 * ETags. The AmazonS3-based copy and upload register the upload in a caller-owned AtomicReference
 * and store the target key in another, clearing both only when the parts finish without an
 * exception. doRecursively and doRecursivelyLocal walk an S3 prefix or a local tree and hand each
 * object or file, with a relative path, to a callback, polling a cancellation check as they go.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.s3

import com.amazonaws.event.ProgressListener
import com.amazonaws.services.s3.AmazonS3
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest
import com.amazonaws.services.s3.model.CopyObjectRequest
import com.amazonaws.services.s3.model.CopyPartRequest
import com.amazonaws.services.s3.model.CopyPartResult
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest
import com.amazonaws.services.s3.model.InitiateMultipartUploadResult
import com.amazonaws.services.s3.model.ListObjectsRequest
import com.amazonaws.services.s3.model.ObjectListing
import com.amazonaws.services.s3.model.PartETag
import com.amazonaws.services.s3.model.PutObjectRequest
import com.amazonaws.services.s3.model.S3ObjectSummary
import com.amazonaws.services.s3.model.UploadPartRequest
import com.amazonaws.services.s3.model.UploadPartResult
import com.amazonaws.services.s3.transfer.Download
import com.amazonaws.services.s3.transfer.TransferManager
import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.driver.LOG
import com.jetbrains.bigdatatools.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.directoryWithSuffix
import com.jetbrains.bigdatatools.rfs.driver.local.LocalDriver
import com.jetbrains.bigdatatools.rfs.util.withSlash
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.max
import kotlin.math.min

object S3Utils {
  /**
   * Each part is tried at most this many times, and the exception from the last attempt propagates
   * to the caller.
   */
  private const val multipartMaxAttempts = 5
  private const val maxParts = 10000
  /**
   * 10 MiB, that is 10,485,760 bytes.
   */
  private const val minPartSize = 10 * 1024 * 1024L

  /**
   * Used for both server-side copies and local-file uploads; the returned upload id must accompany
   * every part and the final completion.
   */
  private fun initMultipartCopy(s3: AmazonS3, toBucketName: String, toKey: String): InitiateMultipartUploadResult {
    return s3.initiateMultipartUpload(InitiateMultipartUploadRequest(toBucketName, toKey))
  }

  /**
   * Sends the file as consecutive ranges numbered from 1 and completes with the ETags in part
   * order. For example, a 25 MiB file gives parts at offsets 0, 10 and 20 MiB, the last one 5 MiB
   * long.
   */
  private fun multipartUpload(s3: AmazonS3,
                              fromFile: File,
                              toBucketName: String,
                              toKey: String,
                              uploadResult: InitiateMultipartUploadResult,
                              progressIndicator: ProgressIndicator?) {
    val length = fromFile.length()
    // Parts are at least 10 MiB and grow so the count never exceeds maxParts. For example, 1 GiB
    // gives 103 parts of 10 MiB, and 200 GiB gives about 20.5 MiB per part.
    val partSize = max(minPartSize, (length + maxParts - 1) / maxParts)

    val partETags = mutableListOf<PartETag>()
    var filePosition = 0L

    var partNumber = 1
    while (filePosition < length) {
      val uploadPartRequest = UploadPartRequest()
        .withFile(fromFile)
        .withBucketName(toBucketName)
        .withKey(toKey)
        .withUploadId(uploadResult.uploadId)
        .withFileOffset(filePosition)
        .withPartSize(min(partSize, length - filePosition))
        .withPartNumber(partNumber)
        .let {
          if (progressIndicator != null) {
            // The listener reads the captured filePosition, which advances only after a part
            // succeeds, so the fraction shows the start of the part in flight.
            it.withGeneralProgressListener<UploadPartRequest>(ProgressListener { _ ->
              progressIndicator.text2 = toKey
              progressIndicator.fraction = filePosition.toDouble() / length
            })
          }
          else {
            it
          }
        }

      var uploadPartResponse: UploadPartResult? = null
      var successful = false
      var attempt = 0
      // Retries reuse the same request object immediately, with no pause between attempts.
      do {
        try {
          attempt++
          uploadPartResponse = s3.uploadPart(uploadPartRequest)
          successful = true
        }
        catch (e: Exception) {
          LOG.info(e)
          if (attempt >= multipartMaxAttempts) {
            throw e
          }
        }
      } while (!successful)

      // The response is non-null whenever the loop ended with successful set, so this throw only
      // satisfies the nullable type.
      val etag = (uploadPartResponse ?: throw NullPointerException()).partETag

      partETags.add(etag)
      // The last part may be shorter than partSize, so the step is clipped to the bytes left.
      filePosition += min(partSize, length - filePosition)
      partNumber++
    }
    // upload stores a zero-length file with a plain put, so at least one part was sent here.
    s3.completeMultipartUpload(CompleteMultipartUploadRequest(toBucketName, toKey, uploadResult.uploadId, partETags))
  }

  /**
   * Copies the object server side with the same part sizing as multipartUpload. Byte ranges are
   * inclusive, hence the minus one: for a 25 MiB object, part 1 covers bytes 0 to 10485759.
   */
  private fun multipartCopy(s3: AmazonS3,
                            fromBucketName: String,
                            obj: S3ObjectSummary,
                            toBucketName: String,
                            toKey: String, uploadResult: InitiateMultipartUploadResult,
                            progressIndicator: ProgressIndicator?) {
    val length = obj.size
    val partSize = max(minPartSize, (length + maxParts - 1) / maxParts)

    val partETags = mutableListOf<PartETag>()
    var filePosition = 0L
    var partNumber = 1
    while (filePosition < length) {
      val copyPartRequest = CopyPartRequest()
        .withSourceBucketName(fromBucketName)
        .withSourceKey(obj.key)
        .withDestinationBucketName(toBucketName)
        .withDestinationKey(toKey)
        .withUploadId(uploadResult.uploadId)
        .withPartNumber(partNumber)
        .withFirstByte(filePosition)
        .withLastByte(filePosition + min(partSize, length - filePosition) - 1)

        .let {
          if (progressIndicator != null) {
            it.withGeneralProgressListener<CopyPartRequest>(ProgressListener { _ ->
              progressIndicator.text2 = toKey
              progressIndicator.fraction = filePosition.toDouble() / obj.size
            })
          }
          else {
            it
          }
        }

      var copyPartResponse: CopyPartResult? = null
      var successful = false
      var attempt = 0
      do {
        try {
          attempt++
          copyPartResponse = s3.copyPart(copyPartRequest)
          successful = true
        }
        catch (e: Exception) {
          LOG.info(e)
          if (attempt >= multipartMaxAttempts) {
            throw e
          }
        }
      } while (!successful)

      val etag = (copyPartResponse ?: throw NullPointerException()).partETag

      partETags.add(etag)
      filePosition += min(partSize, length - filePosition)
      partNumber++
    }
    s3.completeMultipartUpload(CompleteMultipartUploadRequest(toBucketName, toKey, uploadResult.uploadId, partETags))
  }

  /**
   * With the "/" delimiter, the listing holds only keys directly under the prefix in
   * objectSummaries, while deeper levels show up as commonPrefixes. Only the single response from
   * one listObjects call is returned.
   */
  fun requestObjects(keyPrefix: String, bucketName: String, myS3: AmazonS3): ObjectListing {
    val request = ListObjectsRequest()
      .withBucketName(bucketName)
      .withDelimiter("/")
    return myS3.listObjects(request.withPrefix(keyPrefix))
  }

  /**
   * A prefix listing can also return longer keys, such as "a/bc" for "a/b", so only an exact key
   * match counts.
   */
  fun getObject(bucketName: String, myS3: AmazonS3, key: String): S3ObjectSummary? {
    return requestObjects(key, bucketName, myS3).objectSummaries?.firstOrNull { it.key == key }
  }

  /**
   * Handles the objects at this level before descending into each common prefix. Every level that
   * finds isCancelled true at its end calls onCancel, so one cancellation can trigger onCancel
   * several times.
   */
  fun doRecursively(keyPrefix: String,
                    bucketName: String,
                    myS3: AmazonS3,
                    processFun: (S3ObjectSummary, String) -> Unit,
                    isCancelled: () -> Boolean = { false },
                    onCancel: () -> Unit = {},
                    prefix: String = "") {

    if (!isCancelled()) {
      val objectListing = requestObjects(keyPrefix, bucketName, myS3)

      objectListing.objectSummaries?.forEach { s3Obj ->
        if (!isCancelled()) {
          // When keyPrefix names the object itself, the caller's prefix is passed unchanged.
          // Otherwise the key's remainder after keyPrefix, for example "a.txt" from "dir/a.txt",
          // is appended to withSlash(prefix).
          val objPrefix = if (keyPrefix == (s3Obj.key)) {
            prefix
          }
          else {
            withSlash(prefix) + s3Obj.key.removePrefix(keyPrefix)
          }

          processFun(s3Obj, objPrefix)
        }
      }
      // This loop does not check cancellation itself; each recursive call checks it on entry.
      objectListing.commonPrefixes?.forEach {
        val add = it.removePrefix(keyPrefix)
        // The remainder keeps the trailing slash of the common prefix: keyPrefix "dir/" with
        // common prefix "dir/sub/" gives add "sub/".
        doRecursively(withSlash(keyPrefix) + add,
                      bucketName, myS3, processFun,
                      isCancelled,
                      onCancel,
                      withSlash(prefix) + add)
      }
    }
    if (isCancelled()) {
      onCancel()
    }
  }

  /**
   * Unlike doRecursively, the starting file's own name is part of every path passed on, so a
   * directory "d" holding "a.txt" yields a path built from "d" and "a.txt". A directory whose
   * listFiles returns null is skipped without error.
   */
  fun doRecursivelyLocal(currentFile: File,
                         f: (File, String) -> Unit,
                         isCancelled: () -> Boolean,
                         onCancel: () -> Unit,
                         prefix: String = "") {
    if (!isCancelled()) {
      val newPrefix = withSlash(prefix) + currentFile.name
      if (currentFile.isFile) {
        f(currentFile, newPrefix)
      }
      else {
        currentFile.listFiles()?.forEach {
          doRecursivelyLocal(it, f, isCancelled, onCancel, newPrefix)
        }
      }
    }
    else {
      // Called by each visited entry that finds cancellation, so onCancel may run more than once.
      onCancel()
    }
  }

  /**
   * Pairs a source key with its destination key; the TransferManager copy always records
   * removedOriginal as false.
   */
  data class S3CopyRecord(val srcKey: String, val dstKey: String, var removedOriginal: Boolean)

  /**
   * Creates the parent directories first and returns at once without waiting, so the caller must
   * wait on the returned Download.
   */
  fun download(transferManager: TransferManager,
               obj: S3ObjectSummary,
               toDriver: LocalDriver,
               toBasePath: RfsPath,
               progressIndicator: ProgressIndicator?): Download {
    val absoluteLocalFilePath = toDriver.canonicalLocalFsPath(toBasePath)
    File(absoluteLocalFilePath).parentFile?.mkdirs()
    val download = transferManager.download(obj.bucketName, obj.key, File(absoluteLocalFilePath))
    if (progressIndicator != null) {
      var totalBytesTransferred = 0L
      download.addProgressListener(ProgressListener { event ->
        totalBytesTransferred += event.bytesTransferred
        // Zero-size objects would divide by zero, so they produce no fraction updates.
        if (obj.size > 0) {
          progressIndicator.fraction = totalBytesTransferred.toDouble() / obj.size
        }
      })
    }
    return download
  }

  fun copy(myS3: AmazonS3,
           obj: S3ObjectSummary,
           prefix: String,
           toDriver: S3Driver,
           toBasePath: String,
           uploadId: AtomicReference<InitiateMultipartUploadResult?>,
           targetKeyRef: AtomicReference<String?>,
           copiedKeys: MutableList<String>? = null,
           progressIndicator: ProgressIndicator? = null) {
    val fullPath = withSlash(toDriver.homeUri.removePrefix("s3://")) + (if (prefix.isNotEmpty()) {
      withSlash(toBasePath) + prefix
    }
    else {
      toBasePath
    })

    val fromBucketName = obj.bucketName
    val toBucketName: String = fullPath.substringBefore('/')
    val toKey = fullPath.removePrefix(toBucketName + '/')
    // A multipart upload with no parts cannot be completed, so an empty object is copied whole.
    if (obj.size == 0L) {
      myS3.copyObject(fromBucketName, obj.key, toBucketName, toKey)
      copiedKeys?.add(toKey)
      return
    }
    // The shared reference may hold only one multipart upload, so a second one registered before
    // the first clears is rejected.
    if (!uploadId.compareAndSet(null, initMultipartCopy(myS3, toBucketName, toKey))) {
      throw IllegalStateException("A multipart copy with id ${uploadId.get()} is already in progress.")
    }
    // If multipartCopy throws, both references stay set, so the holder of them can still find the
    // upload id and target key.
    targetKeyRef.set(toKey)
    uploadId.get()?.let { uploadResult ->
      multipartCopy(myS3, fromBucketName, obj, toBucketName, toKey, uploadResult, progressIndicator)
      targetKeyRef.set(null)
      copiedKeys?.add(toKey)
      uploadId.set(null)
    } ?: throw IllegalStateException("Multipart copy has not been initialized.")
  }


  /**
   * Blocks until the TransferManager copy finishes and then records the source and destination
   * keys.
   */
  fun copy(transferManager: TransferManager,
           obj: S3ObjectSummary,
           prefix: String,
           toDriver: S3Driver,
           toBasePath: RfsPath,
           copiedKeys: MutableList<S3CopyRecord>? = null,
           progressIndicator: ProgressIndicator?) {
    // Without a prefix the object lands exactly at toBasePath; otherwise the prefix is joined
    // under it by the driver.
    val toPath = if (prefix.isEmpty()) toBasePath else toDriver.directoryWithSuffix(toBasePath, prefix)
    val toBucketName = toDriver.bucketName
    val toKey = toDriver.keyFromPath(toPath)

    val copy = transferManager.copy(CopyObjectRequest(obj.bucketName, obj.key, toBucketName, toKey),
                                    transferManager.amazonS3Client,
                                    null)

    if (progressIndicator != null) {
      progressIndicator.text2 = obj.key
      var totalBytesTransferred = 0L
      // The byte count lives in the listener closure and keeps growing across progress events.
      copy.addProgressListener(ProgressListener { event ->
        totalBytesTransferred += event.bytesTransferred
        if (obj.size > 0) {
          progressIndicator.fraction = totalBytesTransferred.toDouble() / obj.size
        }
      })
    }
    copy.waitForCopyResult()
    copiedKeys?.add(S3CopyRecord(obj.key, toKey, false))
  }

  /**
   * Sends a single put through the TransferManager and blocks until it completes.
   */
  fun upload(transferManager: TransferManager,
             file: File,
             prefix: String,
             toDriver: S3Driver,
             toBasePath: RfsPath,
             progressIndicator: ProgressIndicator?) {
    val toPath = if (prefix.isEmpty()) toBasePath else toDriver.directoryWithSuffix(toBasePath, prefix)
    val toBucketName = toDriver.bucketName
    val toKey = toDriver.keyFromPath(toPath)
    val putRequest = PutObjectRequest(toBucketName, toKey, file)
    if (progressIndicator != null) {
      var totalBytesTransferred = 0L
      val fileSize = file.length()
      // The file length is read once, before the transfer, and every fraction is measured against
      // it.
      putRequest.generalProgressListener = ProgressListener { event ->
        totalBytesTransferred += event.bytesTransferred
        progressIndicator.text2 = toKey
        if (fileSize > 0) {
          progressIndicator.fraction = totalBytesTransferred.toDouble() / fileSize
        }
      }

    }
    transferManager.upload(putRequest).waitForCompletion()

  }


  /**
   * Builds the bucket and key in the same way as the AmazonS3-based copy, but takes any Driver for
   * the home URI.
   */
  fun upload(myS3: AmazonS3,
             file: File,
             prefix: String,
             toDriver: Driver,
             toBasePath: String,
             uploadId: AtomicReference<InitiateMultipartUploadResult?>,
             targetKeyRef: AtomicReference<String?>,
             progressIndicator: ProgressIndicator?) {
    val fullPath = withSlash(toDriver.homeUri.removePrefix("s3://")) + if (prefix.isNotEmpty()) withSlash(toBasePath) + prefix else {
      toBasePath
    }
    val toBucketName: String = fullPath.substringBefore('/')
    val toKey = fullPath.removePrefix(toBucketName + '/')
    // A multipart upload with no parts cannot be completed, so an empty file is stored with a
    // plain put.
    if (file.length() == 0L) {
      myS3.putObject(toBucketName, toKey, file)
      return
    }
    // Like the copy, this rejects the call when another multipart upload is still registered in
    // the shared reference.
    if (!uploadId.compareAndSet(null, initMultipartCopy(myS3, toBucketName, toKey))) {
      throw IllegalStateException("A multipart upload with id ${uploadId.get()} is already in progress.")
    }

    targetKeyRef.set(toKey)

    multipartUpload(myS3, file, toBucketName, toKey, uploadId.get()!!, progressIndicator)

    // Reached only when every part and the completion succeeded; an exception leaves both
    // references set.
    targetKeyRef.set(null)
    uploadId.set(null)
  }
}
