/*
 * Downloads an Azure blob, or every blob under an Azure folder, into the local file system. The
 * handler resolves toPath to a canonical local path and hands it to AzureDownloadTask. A single
 * blob is written to exactly that path. For a folder, the path acts as a root directory that
 * mirrors each blob's name relative to the source.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.copyhandler

import com.azure.storage.blob.BlobContainerClient
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.util.io.createDirectories
import com.intellij.util.io.exists
import com.jetbrains.bigdatatools.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.driver.DriverException
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsTask
import com.jetbrains.bigdatatools.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.copyhandler.InterDriverCopyHandlerBase
import com.jetbrains.bigdatatools.rfs.driver.local.LocalDriver
import org.jetbrains.hdfsplugin.hdfs.drivers.azure.AzureDriver
import org.jetbrains.hdfsplugin.hdfs.drivers.azure.AzureFileInfo
import java.io.File
import java.nio.file.Paths

class AzureToLocalCopyHandler : InterDriverCopyHandlerBase()  {
    override fun canHandle(fromInfo: FileInfo, toPath: RfsPath?, toDriver: Driver, overwrite: Boolean): Boolean {
        return fromInfo is AzureFileInfo && toDriver is LocalDriver
    }

    override fun buildCopyWithoutConfirmationTask(fromInfo: FileInfo, toPath: RfsPath, toDriver: Driver,
                                                  overwrite: Boolean): RemoteFsTask {
        if (fromInfo !is AzureFileInfo || toDriver !is LocalDriver)
            throw IllegalArgumentException()

        val driver = fromInfo.driver
        // basePath is a file path when the source is a single blob, and a directory root when the
        // source is a folder.
        val basePath = toDriver.canonicalLocalFsPath(toPath)
        return AzureDownloadTask(driver.azure, fromInfo, driver, basePath, overwrite)
    }

    class AzureDownloadTask(
            private val azure: BlobContainerClient,
            private val source: AzureFileInfo,
            private val driver: AzureDriver,
            private val basePath: String,
            private var overwrite: Boolean
    ) : RemoteFsTask("Downloading files from GCS…") {
        override fun run(indicator: ProgressIndicator) {
            // The single-blob branch uses the source's own client and skips the containment and
            // existence checks that download applies.
            if (source.isFile) {
                source.client.downloadToFile(File(basePath).absolutePath, overwrite)
                return
            }
            indicator.isIndeterminate = false
            driver.listChildBlobs(source.path).forEach { blobName -> download(azure, blobName) }
        }

        private fun download(container: BlobContainerClient, path: RfsPath) {
            val blobName = driver.blobName(path)
            // The target is basePath plus the blob name after the source's name: blob
            // "data/x/y.csv", source "data/" and basePath "/tmp/out" give "/tmp/out/x/y.csv". If
            // the source name does not occur in the blob name, substringAfter returns the whole
            // blob name.
            val targetPathString = basePath + "/" + blobName.substringAfter(driver.blobName(source.path))
            val targetPath = Paths.get(targetPathString)
            // Both paths are made absolute and normalized, so a remainder whose ".." segments
            // climb out of basePath is rejected before anything is written.
            val baseDir = Paths.get(basePath).toAbsolutePath().normalize()
            if (!targetPath.toAbsolutePath().normalize().startsWith(baseDir))
                throw DriverException("File $path is outside of target directory $basePath")
            // An existing target with overwrite off aborts the whole task, and blobs downloaded
            // before it stay on disk.
            if (targetPath.exists() && !overwrite)
                throw DriverException("File $path already exist in local FS")

            // A name ending in '/' marks a directory, which is created locally instead of
            // downloaded.
            if (blobName.endsWith('/'))
                targetPath.createDirectories()
            else {
                // Parent directories are created first so the download has a directory to write
                // into.
                targetPath.parent.createDirectories()
                container.getBlobClient(blobName).downloadToFile(targetPathString, overwrite)
            }
        }
    }
}
