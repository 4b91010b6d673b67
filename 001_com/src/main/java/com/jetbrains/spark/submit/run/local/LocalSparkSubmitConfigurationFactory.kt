/*
 * Creates local Spark submit run configurations, naming each new template after the localized
 * local name.
 */
package com.jetbrains.spark.submit.run.local

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.openapi.project.Project
import com.jetbrains.spark.submit.run.SparkSubmitConfigurationType
import com.jetbrains.spark.submit.util.SparkMessagesBundle

class LocalSparkSubmitConfigurationFactory(type: SparkSubmitConfigurationType) : ConfigurationFactory(type) {
  override fun getName(): String = SparkMessagesBundle.message("configuration.name.local")

  /**
   * Stored configurations point to their factory through this fixed id.
   */
  override fun getId() = "SparkJobConfigurationType"

  override fun createTemplateConfiguration(project: Project): LocalSparkJobRunConfiguration =
    LocalSparkJobRunConfiguration(project, this, getName())
}
