/*
 * Uploads the buffered data as one object: the base stream supplies tempFile, and uploadFile sends
 * it in a single PutObject request to the bucket and key derived from the path.
 */
package org.com.jetbrains.bigdatatools.tencent.cos.driver

import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.filestorages.StorageSinglePieceUploadOutputStream
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.qcloud.cos.model.PutObjectRequest

class TencentCosSinglePieceUploadOutputStream(override val driver: TencentCosDriver, private val rfsPath: RfsPath) : StorageSinglePieceUploadOutputStream(driver) {
    override fun uploadFile() {
        val client = driver.client

        val uploadRequest = PutObjectRequest(MultiBucketUtils.getBucketName(rfsPath), driver.keyFromPath(rfsPath), tempFile)
        client.putObject(uploadRequest)
    }

}
