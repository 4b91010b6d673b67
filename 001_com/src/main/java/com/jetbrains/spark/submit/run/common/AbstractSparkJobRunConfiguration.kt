/*
 * Holds the settings of one spark-submit run as mutable properties with defaults. These settings
 * are filled by the editor's bindings and read by the subclass's command-line state. Subclasses
 * supply that state through getState. Validation by checkConfiguration rejects only a missing
 * artifact path.
 */
package com.jetbrains.spark.submit.run.common

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.openapi.project.Project
import com.jetbrains.spark.submit.model.ClusterManagerType
import com.jetbrains.spark.submit.model.DeployModeType
import com.jetbrains.spark.submit.model.FilePath
import com.jetbrains.spark.submit.util.SparkMessagesBundle

/**
 * The settings of one spark-submit run: each property is one option of the command line (see
 * AbstractSparkRunConfigurationProfileState.createCommandLineParams); name is the configuration's and the job's name.
 */
abstract class AbstractSparkJobRunConfiguration(
  project: Project,
  factory: ConfigurationFactory,
  name: String
) : RunConfigurationBase(project, factory, name) {
  /**
   * Empty by default; the editor lets the user choose a folder for it.
   */
  var sparkHome: String = ""
  var artifactPath = FilePath()
  var artifactArgs: String = ""
  var className: String = ""
  var clusterManager: ClusterManagerType = ClusterManagerType.LOCAL
  /**
   * The default "local[*]" goes with the LOCAL cluster manager set just above.
   */
  var master: String = "local[*]"
  var deployMode: DeployModeType = DeployModeType.CLIENT
  var queue: String = ""
  var proxyUser: String = ""
  /**
   * Free text; no check is made here on its format.
   */
  var conf: String = ""
  var propertiesFile = FilePath()
  var packages: String = ""
  var repositories: String = ""
  var excludePackages: String = ""
  /**
   * List-valued paths start empty; the editor's multi-selectors replace each list as a whole on
   * apply.
   */
  var jars: List<FilePath> = emptyList()
  var files: List<FilePath> = emptyList()
  var archives: List<FilePath> = emptyList()
  var pyFiles: List<FilePath> = emptyList()
  var driverMemory: String = ""
  var driverJavaOptions: String = ""
  var driverCores: String = ""
  var driverLibraryPath: List<FilePath> = emptyList()
  var driverClassPath: List<FilePath> = emptyList()
  var executorMemory: String = ""
  var executorCores: String = ""
  var numExecutors: String = ""
  var totalExecutorCores: String = ""
  var principal: String = ""
  var keytab = FilePath()
  var verbose: Boolean = false
  var supervise: Boolean = false
  /**
   * The default shell for the shell block's script.
   */
  var shellExecutor: String = "/bin/bash"
  var isInteractive: Boolean = false
  var beforeShellScript: String = ""
  var envParams: String = ""
  var workDirectoryPath = FilePath()
  /**
   * Not shown on the editor page; it keeps its value across edits.
   */
  var sparkMonitoringDriverId: String = ""

  /** The state that builds this configuration's command line; with no environment it only builds it. */
  abstract fun getState(): AbstractSparkRunConfigurationProfileState

  /**
   * Only a blank artifact path is an error here; every other property may stay at its default.
   */
  override fun checkConfiguration() {
    if (artifactPath.isBlank()) {
      throw RuntimeConfigurationError(SparkMessagesBundle.message("error.artifact.path"))
    }
  }
}
