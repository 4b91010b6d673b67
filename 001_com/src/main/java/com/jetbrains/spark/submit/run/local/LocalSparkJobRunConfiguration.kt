/*
 * Defines the run configuration that runs spark-submit on this machine. It is edited with the
 * common Spark submit page and hands execution to LocalSparkRunConfigurationProfileState.
 */
package com.jetbrains.spark.submit.run.local

import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.jetbrains.spark.submit.run.common.AbstractSparkJobRunConfiguration
import com.jetbrains.spark.submit.run.common.ui.SparkSubmitConfigurationEditor

/** spark-submit on this machine, from the Spark home of the configuration (or the spark-submit on the path). */
class LocalSparkJobRunConfiguration(
  project: Project,
  factory: ConfigurationFactory,
  name: String
) : AbstractSparkJobRunConfiguration(project, factory, name) {
  /**
   * The base editor class is used as it is here, while the SSH variant subclasses it to add its
   * own rows.
   */
  override fun getConfigurationEditor(): SettingsEditor<out AbstractSparkJobRunConfiguration> = SparkSubmitConfigurationEditor(project)

  /**
   * For a launch, the profile state gets the execution environment.
   */
  override fun getState(executor: Executor, environment: ExecutionEnvironment) =
    LocalSparkRunConfigurationProfileState(project, this, environment)

  /**
   * The no-argument form builds the same state with a null environment, for use without a launch.
   */
  override fun getState() = LocalSparkRunConfigurationProfileState(project, this, null)
}
