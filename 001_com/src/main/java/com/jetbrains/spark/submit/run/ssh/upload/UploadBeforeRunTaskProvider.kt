/*
 * Copies the configuration's local upload files to its SSH target directory before a run, over one
 * SFTP channel. uploadedFiles picks the files and remotePath places each one. The SSH profile
 * state also calls remotePath, so the command refers to the same places. A false result from
 * executeTask stops the launch.
 */
package com.jetbrains.spark.submit.run.ssh.upload

import com.intellij.execution.BeforeRunTaskProvider
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Key
import com.intellij.ssh.config.unified.SshConfigManager
import com.intellij.ssh.connectionBuilder
import com.jetbrains.spark.submit.model.FilePath
import com.jetbrains.spark.submit.model.FileType
import com.jetbrains.spark.submit.run.ssh.SshSparkJobRunConfiguration
import com.jetbrains.spark.submit.util.SparkMessagesBundle
import java.io.File

class UploadBeforeRunTaskProvider : BeforeRunTaskProvider<UploadBeforeRunTask>() {
  override fun getId(): Key<UploadBeforeRunTask> = ID

  override fun getName(): String = SparkMessagesBundle.message("upload.before.run.name")

  /**
   * Only SSH Spark configurations are offered this task; any other configuration gets none.
   */
  override fun createTask(configuration: RunConfiguration): UploadBeforeRunTask? =
    if (configuration is SshSparkJobRunConfiguration) UploadBeforeRunTask() else null

  override fun executeTask(context: DataContext, configuration: RunConfiguration, environment: ExecutionEnvironment,
                           task: UploadBeforeRunTask): Boolean {
    // Having nothing to upload counts as success, so the run goes on.
    val sshConfiguration = configuration as? SshSparkJobRunConfiguration ?: return true
    val uploads = uploadedFiles(sshConfiguration)
    if (uploads.isEmpty()) return true
    // A missing SSH config fails the task instead.
    val sshConfig = SshConfigManager.getInstance(configuration.project).findConfigById(sshConfiguration.sshConfigId) ?: return false
    return try {
      sshConfig.copyToCredentials().connectionBuilder(configuration.project).openFailSafeSftpChannel(30, null).use { sftp ->
        val target = sshConfiguration.targetDirectory.path.trimEnd('/')
        // Creates the target directory and the folders above it that are missing
        target.split('/').filter { it.isNotEmpty() }.runningFold("") { parent, name -> "$parent/$name" }.drop(1).forEach {
          // For the target "/data/jobs/", the fold yields "/data" and then "/data/jobs", and each
          // one is created in turn when absent.
          val folder = sftp.file(it)
          if (!folder.exists()) folder.mkdir()
        }
        for (upload in uploads) {
          val remote = remotePath(sshConfiguration, upload)
          // The parent matters for a same-named duplicate, which goes into a numbered folder below
          // the target.
          val parent = sftp.file(remote.substringBeforeLast('/'))
          if (!parent.exists()) parent.mkdir()
          // Streams the local file's bytes into the remote file.
          sftp.file(remote).outputStream(true).use { out -> File(upload.path).inputStream().use { it.copyTo(out) } }
        }
      }
      true
    }
    catch (e: Exception) {
      // Any failure is logged and reported as false, which stops the run.
      LOG.warn("Upload before running ${configuration.name} failed", e)
      false
    }
  }

  companion object {
    private val LOG = Logger.getInstance(UploadBeforeRunTaskProvider::class.java)

    /**
     * UploadBeforeRunTask passes this same key to its constructor, which ties its tasks to this
     * provider.
     */
    val ID: Key<UploadBeforeRunTask> = Key.create("SparkSubmitUploadBeforeRunTask")

    /** The local files of the configuration that are uploaded before it runs. */
    fun uploadedFiles(configuration: SshSparkJobRunConfiguration): List<FilePath> = with(configuration) {
      (listOf(artifactPath, propertiesFile, keytab) + jars + files + archives + pyFiles + driverLibraryPath + driverClassPath)
        .filter { it.type == FileType.UPLOAD && !it.isBlank() }
    }

    /** Where an uploaded file lands: its name in the target directory, or in a numbered folder there when an earlier upload has the same name. */
    fun remotePath(configuration: SshSparkJobRunConfiguration, file: FilePath): String =
      configuration.targetDirectory.path.trimEnd('/') + "/" + sameNameIndex(configuration, file).let { if (it > 0) "$it/" else "" } + File(file.path).name

    /**
     * Gives the file's position among the distinct upload paths that share its name, in
     * uploadedFiles order. With "/a/lib.jar" then "/b/lib.jar", the first gets 0 and lands at
     * target/lib.jar, and the second gets 1 and lands at target/1/lib.jar. A path listed twice
     * counts once. A path that is not uploaded gives -1 and keeps the plain name.
     */
    private fun sameNameIndex(configuration: SshSparkJobRunConfiguration, file: FilePath): Int {
      val name = File(file.path).name
      return uploadedFiles(configuration).map { it.path }.distinct().filter { File(it).name == name }.indexOf(file.path)
    }
  }
}
