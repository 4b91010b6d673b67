package com.jetbrains.bigdatatools.dataproc.ui.component

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.ui.RfsChooserDescriptor
import com.jetbrains.bigdatatools.common.rfs.ui.RfsFileChooser
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread
import com.jetbrains.bigdatatools.dataproc.dependend.drivers.DataprocDriversProvider
import com.jetbrains.bigdatatools.dataproc.util.DataprocMessagesBundle
import com.jetbrains.bigdatatools.util.invokeLater
import com.jetbrains.spark.submit.model.FilePath
import com.jetbrains.spark.submit.model.FileType
import com.jetbrains.spark.submit.run.common.ui.FileSelector
import java.io.File

/**
 * Picks a job's files on the project's Google Cloud Storage connections, or uploads a local file to one of them.
 */
object DataprocFileSelectorUtils {
  /**
   * A file chosen on a Google Cloud Storage connection as a `gs://` path; null when cancelled or when the project has
   * no such connection (the user is told).
   */
  fun selectGcsFile(prevSelectedPath: String?, driversProvider: DataprocDriversProvider): FilePath? =
    chooseOnGcs(DataprocMessagesBundle.message("job.select.gcs.file"), prevSelectedPath, driversProvider, RfsChooserDescriptor())
      ?.let { FilePath.fromPathWithScheme(it.externalPath) }

  /**
   * Uploads a local file into a folder chosen on a Google Cloud Storage connection, in the background; the uploaded
   * file's `gs://` path goes to [onUploaded]. Returns null: the path comes only through the callback.
   */
  fun selectUploadFile(prevSelectedPath: String?,
                       dialogTitle: String,
                       project: Project,
                       driversProvider: DataprocDriversProvider,
                       onUploaded: (FilePath) -> Unit): FilePath? {
    val localFile = FileSelector.openLocalFile(dialogTitle, project, prevSelectedPath) ?: return null
    val folder = chooseOnGcs(DataprocMessagesBundle.message("job.select.upload.folder"), null, driversProvider,
                             object : RfsChooserDescriptor() {
                               override fun canChoose(fileInfo: FileInfo) = fileInfo.isDirectory
                             }) ?: return null
    executeOnPooledThread {
      try {
        val target = folder.path.child(localFile.name, false)
        folder.driver.getWriteStream(target, overwrite = true, createParents = true).resultOrThrow().use { out ->
          File(localFile.path).inputStream().use { it.copyTo(out) }
        }
        val path = FilePath.fromPathWithScheme(folder.externalPath.removeSuffix("/") + "/" + localFile.name)
        invokeLater { onUploaded(path) }
      }
      catch (t: Throwable) {
        RfsNotificationUtils.showExceptionMessage(project, t, DataprocMessagesBundle.message("job.upload.error"))
      }
    }
    return null
  }

  private fun chooseOnGcs(title: String, prevSelectedPath: String?, driversProvider: DataprocDriversProvider,
                          descriptor: RfsChooserDescriptor): FileInfo? {
    val drivers = driversProvider.getGcsDrivers()
    if (drivers.isEmpty()) {
      Messages.showWarningDialog(driversProvider.project, DataprocMessagesBundle.message("job.no.gcs.connections"), title)
      return null
    }
    val preselected = prevSelectedPath?.removePrefix(FileType.GCS.scheme) ?: ""
    return RfsFileChooser(title, driversProvider.project, drivers.first(), preselected, descriptor, drivers).showAndGetResult()?.firstOrNull()
  }
}
