/*
 * Registers the SSH variant of Spark submit under SparkSubmitConfigurationType. Its templates are
 * SshSparkJobRunConfiguration instances named with the localized display name.
 */
package com.jetbrains.spark.submit.run.ssh

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.openapi.project.Project
import com.jetbrains.spark.submit.run.SparkSubmitConfigurationType
import com.jetbrains.spark.submit.util.SparkMessagesBundle

class SshSparkSubmitConfigurationFactory(
    type: SparkSubmitConfigurationType
) : ConfigurationFactory(type) {
    override fun getName(): String {
        return SparkMessagesBundle.message("configuration.name.ssh")
    }

    /**
     * This id is a fixed literal, so unlike getName it does not vary with the message bundle.
     */
    override fun getId() = "SshSparkJobConfigurationType"

    override fun createTemplateConfiguration(project: Project): SshSparkJobRunConfiguration {
        return SshSparkJobRunConfiguration(project, this, getName())
    }
}
