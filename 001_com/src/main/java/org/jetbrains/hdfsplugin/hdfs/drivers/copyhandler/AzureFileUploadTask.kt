/*
 * Uploads a local file or directory tree to Azure Blob Storage at toPath. A single file becomes
 * one blob. A directory is walked, and each regular file and each empty subdirectory is placed
 * under toPath at its path relative to the local root. Files go up through the blob client in
 * parallel blocks, with uploaded megabytes shown in the progress indicator's detail text.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.copyhandler

import com.azure.storage.blob.models.ParallelTransferOptions
import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsTask
import com.jetbrains.bigdatatools.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.directoryWithSuffix
import com.jetbrains.bigdatatools.rfs.driver.local.LocalFileInfo
import org.jetbrains.hdfsplugin.hdfs.drivers.azure.AzureDriver
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import java.io.File

class AzureFileUploadTask(
        private val local: LocalFileInfo,
        private val driver: AzureDriver,
        private val toPath: RfsPath
) : RemoteFsTask("Uploading file") {
    /**
     * A plain file is uploaded straight to toPath; anything else is treated as a directory root
     * whose contents are rebased under toPath.
     */
    override fun run(indicator: ProgressIndicator) {
        indicator.isIndeterminate = false
        indicator.fraction = 0.0
        if (local.file.isFile) {
            upload(local.file, toPath, indicator)
        }
        else {
            val uploadFiles = listFilesToUpload()
            uploadFiles.forEach { file ->
                val relativePath = file.toRelativeString(local.file).replace("\\", "/")
                indicator.text2 = HdfsMessagesBundle.message("progress.details.copying.to", relativePath, toPath.stringRepresentation)
                val targetPath = toPath.directoryWithSuffix(driver, relativePath)
                upload(file, targetPath, indicator)
            }
        }
    }

    private fun upload(file: File, targetPath: RfsPath, indicator: ProgressIndicator) {
        // Directories only reach here when they are empty, and mkdir keeps them visible on the
        // remote side even though they hold no files.
        if (file.isDirectory)
            driver.mkdir(targetPath)
        else {
            val fileSize = file.length()
            // Blocks are 10 MiB with at most two in flight. The receiver gets cumulative bytes,
            // which integer division turns into whole MB: 15,728,640 bytes shows as 15, and a file
            // under 1 MB shows 0 of 0.
            val transferOptions =
                    ParallelTransferOptions()
                            .setBlockSizeLong(10 * 1024 * 1024)
                            .setMaxConcurrency(2)
                            .setProgressReceiver { bytes ->
                                val curUploadedMb = (bytes / 1024 / 1024)
                                val totalSizeMb = (fileSize / 1024 / 1024)
                                indicator.text2 = HdfsMessagesBundle.message(
                                        "progress.details.uploaded.mb", file.absoluteFile,
                                        curUploadedMb, totalSizeMb)
                            }
            driver.azure.getBlobClient(driver.blobName(targetPath)).uploadFromFile(file.absolutePath, transferOptions, null, mapOf(), null, null, null)
        }
    }

    // Regular files and directories that are known to be empty
    private fun listFilesToUpload(): Sequence<File> {
        // Children are visited before their parents. A directory whose list() returns null, as
        // when it cannot be read, is excluded along with non-empty ones.
        return local.file.walkBottomUp()
                .filter { it.isFile || (it.isDirectory && it.list()?.isEmpty() == true) }
    }

}
