/*
 * Starts spark-submit as a local operating system process. The base profile state builds the
 * command line, and this class supplies where spark-submit lives and wraps the command in an
 * OSProcessHandler.
 */
package com.jetbrains.spark.submit.run.local

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.jetbrains.spark.submit.run.common.AbstractSparkRunConfigurationProfileState
import java.io.File

class LocalSparkRunConfigurationProfileState(
  project: Project,
  override val configuration: LocalSparkJobRunConfiguration,
  environment: ExecutionEnvironment?
) : AbstractSparkRunConfigurationProfileState(environment, project) {

  /**
   * Tells the base state the run is local; the SSH state returns false here.
   */
  override fun isLocal() = true

  /**
   * The finished command line runs directly on this machine, with no shell wrapping.
   */
  override fun createProcessHandler(commandLine: GeneralCommandLine): ProcessHandler = OSProcessHandler(commandLine)

  /** bin/spark-submit of the Spark home; without one, spark-submit from the path. */
  override fun getSparkSubmitPath(): String =
    if (configuration.sparkHome.isBlank()) "spark-submit" else File(configuration.sparkHome, "bin/spark-submit").path
}
