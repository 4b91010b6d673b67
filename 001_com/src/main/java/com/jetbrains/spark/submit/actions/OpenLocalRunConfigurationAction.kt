/*
 * Action that opens the Edit Configurations dialog on the local Spark job factory of the Spark
 * submit run configuration type. Both update and actionPerformed look the factory up again by type
 * id and factory id. When there is no project, or that type or factory is not registered, the
 * action is hidden and does nothing.
 */
package com.jetbrains.spark.submit.actions

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.execution.impl.EditConfigurationsDialog
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.spark.submit.util.SparkMessagesBundle

import icons.BigdatatoolsSparkSubmitIcons

class OpenLocalRunConfigurationAction : DumbAwareAction(SparkMessagesBundle.message("action.open.local.run.config"), null, BigdatatoolsSparkSubmitIcons.Spark) {

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val factory = getConfigurationFactory() ?: return
    EditConfigurationsDialog(project, factory).show()
  }

  private fun getConfigurationFactory(): ConfigurationFactory? {
    val type = ConfigurationTypeUtil.findConfigurationType("SparkSubmitConfigurationType") ?: return null
    // The factory id must match exactly, and the first match wins.
    return type.configurationFactories.firstOrNull { it.id == "SparkJobConfigurationType" }
  }

  override fun update(e: AnActionEvent) {
    e.presentation.setEnabledAndVisible(e.project != null && getConfigurationFactory() != null)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    // BGT makes update, and so this factory lookup, run on a background thread.
    return ActionUpdateThread.BGT
  }
}
