/*
 * Defines a Spark submit run configuration that reaches a remote host through an SSH configuration
 * id and a target directory. Validation rejects a blank SSH id and then applies the base checks.
 * Both getState overloads build an SshSparkRunConfigurationProfileState, and only the
 * executor-based one passes an environment. Before each run, the configuration makes sure the
 * project's run manager holds an upload before-run task for it, adding one only when none exists.
 */
package com.jetbrains.spark.submit.run.ssh

import com.intellij.execution.Executor
import com.intellij.execution.RunManagerEx
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.jetbrains.spark.submit.model.FilePath
import com.jetbrains.spark.submit.run.common.AbstractSparkJobRunConfiguration
import com.jetbrains.spark.submit.run.ssh.ui.SshSparkSubmitConfigurationEditor
import com.jetbrains.spark.submit.run.ssh.upload.UploadBeforeRunTask
import com.jetbrains.spark.submit.run.ssh.upload.UploadBeforeRunTaskProvider
import com.jetbrains.spark.submit.util.SparkMessagesBundle

class SshSparkJobRunConfiguration(
    project: Project,
    factory: ConfigurationFactory,
    name: String
) : AbstractSparkJobRunConfiguration(project, factory, name) {
    /**
     * An empty string means no SSH configuration is chosen; checkConfiguration also rejects
     * whitespace-only values.
     */
    var sshConfigId: String = ""
    var targetDirectory = FilePath()

    override fun getConfigurationEditor(): SettingsEditor<out AbstractSparkJobRunConfiguration> =
        SshSparkSubmitConfigurationEditor(project)

    override fun getState(executor: Executor, environment: ExecutionEnvironment) =
        SshSparkRunConfigurationProfileState(project, this, environment)

    override fun getState() = SshSparkRunConfigurationProfileState(project, this, null)

    /**
     * The SSH id is checked before the base checks, so a blank id is reported even when base
     * settings are also invalid.
     */
    override fun checkConfiguration() {
        if (sshConfigId.isBlank()) {
            throw RuntimeConfigurationError(SparkMessagesBundle.message("error.ssh.config"))
        }
        super.checkConfiguration()
    }

    /**
     * The base checks run first, so if they throw, no upload task is added.
     */
    override fun checkSettingsBeforeRun() {
        super.checkSettingsBeforeRun()
        addUploadBeforeRunTask()
    }

    private fun addUploadBeforeRunTask() {
        val runManager = RunManagerEx.getInstanceEx(project)
        val confTasks = runManager.getBeforeRunTasks(this)

        // Any task with the upload provider id counts, even a disabled one, so repeated runs add
        // no duplicates and a user-disabled upload stays disabled.
        if (confTasks.any { it.providerId == UploadBeforeRunTaskProvider.ID }) {
            return
        }

        val task = UploadBeforeRunTask()
        task.isEnabled = true
        // plus builds a new list with the upload task last, so existing before-run tasks keep
        // their order.
        runManager.setBeforeRunTasks(this, confTasks.plus(task))
    }
}
