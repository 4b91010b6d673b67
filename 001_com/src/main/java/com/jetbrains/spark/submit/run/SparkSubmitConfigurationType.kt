/*
 * Declares the Spark Submit run configuration type with its id, localized name and description,
 * and icon. It registers two configuration factories: one that runs locally and one that runs over
 * SSH.
 */
package com.jetbrains.spark.submit.run

import com.intellij.execution.configurations.ConfigurationTypeBase
import com.jetbrains.spark.submit.run.local.LocalSparkSubmitConfigurationFactory
import com.jetbrains.spark.submit.run.ssh.SshSparkSubmitConfigurationFactory
import com.jetbrains.spark.submit.util.SparkMessagesBundle
import icons.BigdatatoolsSparkSubmitIcons

/** Spark Submit run configurations: on this machine or over SSH. */
class SparkSubmitConfigurationType : ConfigurationTypeBase(
  "SparkSubmitConfigurationType",
  SparkMessagesBundle.message("configuration.type.name"),
  SparkMessagesBundle.message("configuration.type.description"),
  BigdatatoolsSparkSubmitIcons.Spark
) {
  /**
   * Factories are added in this order, so the local one comes before the SSH one.
   */
  init {
    addFactory(LocalSparkSubmitConfigurationFactory(this))
    addFactory(SshSparkSubmitConfigurationFactory(this))
  }
}
