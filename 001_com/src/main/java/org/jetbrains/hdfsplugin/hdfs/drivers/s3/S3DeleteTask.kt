/*
 * Walks each object under the path's key prefix with S3Utils.doRecursively and deletes the keys
 * one at a time. The current key is shown as the indicator's secondary text.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.s3

import com.amazonaws.services.s3.AmazonS3
import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsDeleteTask
import com.jetbrains.bigdatatools.rfs.driver.RfsPath

/**
 * Task to delete the objects under a path from an S3 bucket.
 */
class S3DeleteTask(private val myS3: AmazonS3,
                   private val driver: S3Driver,
                   private val path: RfsPath) : RemoteFsDeleteTask(driver, path) {

  override fun run(indicator: ProgressIndicator) {
    val bucketName = driver.bucketName

    S3Utils.doRecursively(driver.keyFromPath(path),
                          bucketName,
                          myS3,
                          { obj, _ ->
                            indicator.setText2(obj.key)
                            // Each object costs one deleteObject request in the same bucket that
                            // the walk lists.
                            myS3.deleteObject(bucketName, obj.key)
                          },
                          { indicator.isCanceled }
    )
  }
}
