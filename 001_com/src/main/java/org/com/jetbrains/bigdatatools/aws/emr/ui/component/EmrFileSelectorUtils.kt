package org.com.jetbrains.bigdatatools.aws.emr.ui.component

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.ui.RfsChooserDescriptor
import com.jetbrains.bigdatatools.common.rfs.ui.RfsFileChooser
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.common.rfs.util.withPrefixSlash
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread
import com.jetbrains.bigdatatools.util.invokeLater
import com.jetbrains.spark.submit.model.FilePath
import com.jetbrains.spark.submit.model.FileType
import com.jetbrains.spark.submit.run.common.ui.FileSelector
import org.com.jetbrains.bigdatatools.aws.emr.dependend.drivers.EmrDriversProvider
import org.com.jetbrains.bigdatatools.aws.emr.util.EmrMessagesBundle
import java.io.File

/**
 * Picks an EMR step's files on the project's S3 or SFTP connections, or uploads a local file to one of them.
 */
object EmrFileSelectorUtils {
  /** A file chosen on an S3 connection as an `s3://` path; null when cancelled or without S3 connections. */
  fun selectS3File(prevSelectedPath: String?, driversProvider: EmrDriversProvider): FilePath? =
    choose(EmrMessagesBundle.message("file.select.s3"), prevSelectedPath?.removePrefix(FileType.S3.scheme), driversProvider.project,
           driversProvider.getS3Drivers(), RfsChooserDescriptor())?.let { toFilePath(it) }

  /** A file chosen on an SFTP connection as a server path; null when cancelled or without SFTP connections. */
  fun selectSftpFile(prevSelectedPath: String?, driversProvider: EmrDriversProvider): FilePath? =
    choose(EmrMessagesBundle.message("file.select.server"), prevSelectedPath, driversProvider.project,
           driversProvider.getSftpDrivers(), RfsChooserDescriptor())?.let { toFilePath(it) }

  /**
   * Uploads a local file into a folder chosen on an S3 connection (when [withS3]) or an SFTP connection, in the
   * background; the uploaded file's path goes to [onUploaded]. Returns null: the path comes only through the callback.
   */
  fun selectUploadFile(prevSelectedPath: String?,
                       dialogTitle: String,
                       project: Project,
                       driversProvider: EmrDriversProvider,
                       withS3: Boolean,
                       onUploaded: (FilePath) -> Unit): FilePath? {
    val localFile = FileSelector.openLocalFile(dialogTitle, project, prevSelectedPath) ?: return null
    val drivers = (if (withS3) driversProvider.getS3Drivers() else emptyList()) + driversProvider.getSftpDrivers()
    val folder = choose(EmrMessagesBundle.message("file.select.upload.folder"), null, project, drivers, object : RfsChooserDescriptor() {
      override fun canChoose(fileInfo: FileInfo) = fileInfo.isDirectory
    }) ?: return null
    executeOnPooledThread {
      try {
        val target = folder.path.child(localFile.name, false)
        folder.driver.getWriteStream(target, overwrite = true, createParents = true).resultOrThrow().use { out ->
          File(localFile.path).inputStream().use { it.copyTo(out) }
        }
        val uploaded = folder.driver.getFileStatus(target, force = true).resultOrThrow() ?: error("No file $target")
        invokeLater { onUploaded(toFilePath(uploaded)) }
      }
      catch (t: Throwable) {
        RfsNotificationUtils.showExceptionMessage(project, t, EmrMessagesBundle.message("file.upload.error"))
      }
    }
    return null
  }

  /** S3 files keep their `s3://` path; SFTP files are paths on the server. */
  private fun toFilePath(fileInfo: FileInfo): FilePath =
    if (fileInfo.externalPath.startsWith(FileType.S3.scheme)) FilePath.fromPathWithScheme(fileInfo.externalPath)
    else FilePath(FileType.SERVER, fileInfo.path.stringRepresentation().withPrefixSlash())

  private fun choose(title: String, prevSelectedPath: String?, project: Project, drivers: List<Driver>,
                     descriptor: RfsChooserDescriptor): FileInfo? {
    if (drivers.isEmpty()) {
      Messages.showWarningDialog(project, EmrMessagesBundle.message("file.no.connections"), title)
      return null
    }
    return RfsFileChooser(title, project, drivers.first(), prevSelectedPath ?: "", descriptor, drivers).showAndGetResult()?.firstOrNull()
  }
}
