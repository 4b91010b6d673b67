/*
 * Runs spark-submit on a remote host. The base state builds the command line, and this class
 * resolves where spark-submit and the job's files lie on that host. It then sends the whole
 * command over SSH as one shell string. Uploaded files are referred to by the path the upload
 * before-run task copies them to, so both use remotePath.
 */
package com.jetbrains.spark.submit.run.ssh

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.intellij.ssh.config.unified.SshConfigManager
import com.intellij.ssh.connectionBuilder
import com.jetbrains.spark.submit.model.FilePath
import com.jetbrains.spark.submit.model.FileType
import com.jetbrains.spark.submit.run.common.AbstractSparkRunConfigurationProfileState
import com.jetbrains.spark.submit.run.common.SparkSubmitCommandUtil.shellQuote
import com.jetbrains.spark.submit.run.ssh.upload.UploadBeforeRunTaskProvider
import com.jetbrains.spark.submit.util.SparkMessagesBundle

/** Runs the spark-submit command line on the host of the SSH configuration, over an exec channel. */
class SshSparkRunConfigurationProfileState(
  project: Project,
  override val configuration: SshSparkJobRunConfiguration,
  environment: ExecutionEnvironment?
) : AbstractSparkRunConfigurationProfileState(environment, project) {

  override fun isLocal() = false

  /**
   * Joined as a string so the remote path keeps '/' separators, whatever the local system uses. A
   * trailing slash is dropped first: "/opt/spark/" gives "/opt/spark/bin/spark-submit".
   */
  override fun getSparkSubmitPath(): String =
    if (configuration.sparkHome.isBlank()) "spark-submit" else configuration.sparkHome.trimEnd('/') + "/bin/spark-submit"

  /** Uploaded files are taken from the target directory, where the upload before run puts them; server paths as they are. */
  override fun getRealPath(filePath: FilePath): FilePath? = when (filePath.type) {
    // Uses the same remotePath as the upload task, so the command points at the copied file.
    FileType.UPLOAD -> FilePath(FileType.FILE, UploadBeforeRunTaskProvider.remotePath(configuration, filePath))
    FileType.SERVER -> FilePath(FileType.FILE, filePath.path)
    else -> super.getRealPath(filePath)
  }

  override fun createProcessHandler(commandLine: GeneralCommandLine): ProcessHandler {
    // An SSH config id that no longer resolves stops the launch with an error before any
    // connection is made.
    val sshConfig = SshConfigManager.getInstance(project).findConfigById(configuration.sshConfigId)
                    ?: throw ExecutionException(SparkMessagesBundle.message("error.ssh.config"))
    // Builds one shell line in which every piece is quoted. It starts with "cd <dir> &&" when
    // there is a working directory, then "env K=V ..." when variables are set, then the command
    // and its arguments. The remote side only takes a single string.
    val command = listOfNotNull(
      commandLine.workDirectory?.let { "cd ${shellQuote(it.path)} &&" },
      commandLine.environment.takeIf { it.isNotEmpty() }?.entries?.joinToString(" ", "env ") { shellQuote("${it.key}=${it.value}") },
      commandLine.getCommandLineList(null).joinToString(" ") { shellQuote(it) }
    ).joinToString(" ")
    val process = try {
      sshConfig.copyToCredentials().connectionBuilder(project).execBuilder(command).execute()
    }
    catch (e: Exception) {
      // Connection and exec failures come back as an ExecutionException naming the SSH config and
      // the cause.
      throw ExecutionException(SparkMessagesBundle.message("error.ssh.connect", sshConfig.toString(), e.message ?: e.toString()), e)
    }
    return OSProcessHandler(process, command)
  }
}
