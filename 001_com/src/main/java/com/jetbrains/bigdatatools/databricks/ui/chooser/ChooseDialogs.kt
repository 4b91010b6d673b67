/*
 * Shows modal pickers that each return a library location as a string, or null when the user
 * cancels or nothing can be chosen. A local file is uploaded to DBFS under a hash-prefixed name
 * inside a cancellable progress task. DBFS and S3 files are picked in the remote file chooser.
 * CRAN, PyPI and Maven choices are saved as JSON through BdtJson, and an earlier JSON value is
 * parsed back to prefill the dialog. Custom entries are free text that must not be empty.
 */
package com.jetbrains.bigdatatools.databricks.ui.chooser

import com.intellij.jarRepository.RepositoryAttachDialog
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.NonEmptyInputValidator
import com.intellij.openapi.util.NlsContexts
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.common.rfs.ui.RfsChooserDescriptor
import com.jetbrains.bigdatatools.common.rfs.ui.RfsFileChooser
import com.jetbrains.bigdatatools.common.util.BdtJson
import com.jetbrains.bigdatatools.common.ui.chooser.FileChooserUtil
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.databricks.model.MavenLibrary
import com.jetbrains.bigdatatools.databricks.model.PackageRepo
import com.jetbrains.bigdatatools.databricks.model.PythonPyPiLibrary
import com.jetbrains.bigdatatools.databricks.model.RCranLibrary
import com.jetbrains.bigdatatools.databricks.rfs.dbfs.DbfsDriver
import com.jetbrains.bigdatatools.databricks.util.DbMessagesBundle
import org.com.jetbrains.bigdatatools.aws.s3.S3Driver
import org.apache.commons.codec.digest.DigestUtils
import java.io.File

object ChooseDialogs {
  fun showUploadFileDialog(project: Project, driver: DbfsDriver, prevSelectedPath: String?): String? {
    val virtualFile = FileChooserUtil.selectSingleFile(project, prevSelectedPath, DbMessagesBundle.message(
      "upload.to.dbfs.choose.file")) ?: return null
    val localFile = File(virtualFile.path ?: return null)
    // Target name is prefixed with a hash of the local file size
    val remoteHash = DigestUtils.sha1Hex(localFile.length().toString())
    val targetPath = "/FileStore/jars/${remoteHash}_${localFile.name}"
    // This blocks until the task ends and returns false if the user cancels the progress dialog,
    // because the third argument makes it cancellable.
    val uploadedCompleted = ProgressManager.getInstance().runProcessWithProgressSynchronously(
      {
        // This is the indicator of the progress dialog just opened, so the upload reports its
        // progress there.
        val progressIndicator = ProgressManager.getInstance().progressIndicator
        progressIndicator.text = DbMessagesBundle.message("upload.to.dbfs.progress.text", localFile.name)
        driver.dataManager.dbfsUploadFile(localFile, targetPath, progressIndicator)
      }, DbMessagesBundle.message("upload.to.dbfs.progress.title"), true, project)
    // A cancelled upload gives null; otherwise the caller gets a DBFS path such as
    // /FileStore/jars/<hash>_lib.jar.
    return if (!uploadedCompleted) null else targetPath
  }

  fun showDbfsDriverDialog(project: Project, driver: Driver, prevSelected: String?): String? {
    val descriptor = RfsChooserDescriptor(false)
    // The previous selection, or an empty string, is the start location, and the given driver is
    // the only one offered.
    val chooser = RfsFileChooser(MessagesBundle.message("rfs.file.chooser.title"), project, driver, prevSelected ?: "",
                                 descriptor, listOf(driver))
    // Only the first selected file is used.
    val file = chooser.showAndGetResult()?.firstOrNull() ?: return null
    return file.path?.stringRepresentation() ?: return null
  }


  fun showS3DriverDialog(project: Project, prevSelected: String?): String? {
    val descriptor = RfsChooserDescriptor(false)
    // Only S3 drivers registered for this project are offered, and the first one opens initially.
    val drivers = DriverManager.getDrivers(project).filterIsInstance<S3Driver>()
    // With no S3 connection, no dialog is shown.
    if (drivers.isEmpty())
      return null
    val chooser = RfsFileChooser(MessagesBundle.message("rfs.file.chooser.title"), project, drivers.first(), prevSelected ?: "",
                                 descriptor, drivers)
    val file = chooser.showAndGetResult()?.firstOrNull() ?: return null

    return file.path?.stringRepresentation() ?: return null
  }

  fun showCranDialog(project: Project, prevSelectedPath: String?): String? {
    // The previous value is read as RCranLibrary JSON; if parseIfCan yields null, the dialog opens
    // without a default.
    val defaultRepoPackage = prevSelectedPath?.let { parseIfCan(it, RCranLibrary::class.java) }?.let {
      PackageRepo(it.cranPackage, it.repo)
    }
    val dialog = PackageSelectDialog(project, DbMessagesBundle.message("dialog.choose.cran.title"), defaultRepoPackage)
    if (!dialog.showAndGet())
      return null
    val dialogValue = dialog.value
    // The result is JSON of the chosen package and repository, which the next call can parse back
    // as its default.
    return BdtJson.toJson(RCranLibrary(dialogValue.packagePath, dialogValue.repo))
  }

  fun showPyPiDialog(project: Project, prevSelectedPath: String?): String? {
    val defaultRepoPackage = prevSelectedPath?.let { parseIfCan(it, PythonPyPiLibrary::class.java) }?.let {
      PackageRepo(it.pyPackage, it.repo)
    }
    val dialog = PackageSelectDialog(project, DbMessagesBundle.message("dialog.choose.pypi.title"), defaultRepoPackage)
    if (!dialog.showAndGet())
      return null
    val dialogValue = dialog.value
    return BdtJson.toJson(PythonPyPiLibrary(dialogValue.packagePath, dialogValue.repo))
  }

  fun showMavenDialog(project: Project, prevSelectedPath: String?): String? {
    // Earlier Maven JSON supplies the coordinates that prefill the search.
    val preselected = prevSelectedPath?.let { parseIfCan(it, MavenLibrary::class.java) }
    val internalDialog = RepositoryAttachDialog(project, preselected?.coordinates, RepositoryAttachDialog.Mode.SEARCH)
    if (!internalDialog.showAndGet())
      return null
    val libraryDescription = internalDialog.selectedLibraryDescriptor
    // For example, group org.foo, artifact bar and version 1.0 give "org.foo:bar:1.0".
    val coordinates = "${libraryDescription.groupId}:${libraryDescription.artifactId}:${libraryDescription.version}"
    val mavenLib = MavenLibrary(coordinates, null, libraryDescription.excludedDependencies)
    return BdtJson.toJson(mavenLib)
  }

  fun showCustomDialog(@NlsContexts.DialogTitle dialogTitle: String, project: Project, prevSelectedPath: String? = null): String? {
    // Cancelling returns null, and the validator blocks empty input.
    return Messages.showInputDialog(project, DbMessagesBundle.message("select.library.custom.dialog.message"), dialogTitle,
                                    Messages.getQuestionIcon(), prevSelectedPath, NonEmptyInputValidator())
  }

  private fun <T> parseIfCan(json: String, clazz: Class<T>): T? {
    return BdtJson.fromJsonToClassIfCan<T>(json, clazz)
  }
}
