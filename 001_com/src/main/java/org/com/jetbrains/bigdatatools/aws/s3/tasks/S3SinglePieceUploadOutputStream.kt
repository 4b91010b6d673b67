/*
 * Uploads the base class's tempFile as one PutObject, sending it to the bucket and key derived
 * from rfsPath. The request goes through the driver's client for that bucket, so the whole file is
 * sent in one request with no multipart splitting.
 */
package org.com.jetbrains.bigdatatools.aws.s3.tasks

import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.filestorages.StorageSinglePieceUploadOutputStream
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath

import org.com.jetbrains.bigdatatools.aws.s3.S3DriverCompatible

import software.amazon.awssdk.core.sync.RequestBody
import software.amazon.awssdk.services.s3.model.PutObjectRequest

class S3SinglePieceUploadOutputStream(override val driver: S3DriverCompatible,
                                      private val rfsPath: RfsPath) : StorageSinglePieceUploadOutputStream(driver) {
  override fun uploadFile() {
    val s3Client = driver.getClientForBucket(MultiBucketUtils.getBucketName(rfsPath))
    val putRequest = PutObjectRequest.builder()
      .key(driver.keyFromPath(rfsPath))
      .bucket(MultiBucketUtils.getBucketName(rfsPath))
      .build()

    // RequestBody.fromFile reads tempFile when the request is sent, so the file must be fully
    // written before uploadFile runs.
    s3Client.putObject(putRequest, RequestBody.fromFile(tempFile))
  }
}
