package com.jetbrains.spark.submit.run.ssh.ui

import com.intellij.openapi.project.Project
import com.intellij.ssh.config.unified.SshConfigManager
import com.intellij.ssh.ui.unified.SshConfigComboBox
import com.intellij.ssh.ui.unified.SshConfigVisibility
import com.jetbrains.spark.submit.model.FileType
import com.jetbrains.spark.submit.run.common.ui.FileMultiSelector
import com.jetbrains.spark.submit.run.common.ui.FileSelector
import com.jetbrains.spark.submit.run.common.ui.SparkSubmitConfigurationEditor
import com.jetbrains.spark.submit.run.ssh.SshSparkJobRunConfiguration
import com.jetbrains.spark.submit.util.SparkMessagesBundle
import javax.swing.JPanel

/**
 * The Spark submit page for a run over SSH: the SSH configuration and the folder uploads go to come first; paths are
 * local files to upload, files on the server or URLs, and the server's files are browsed through the chosen configuration.
 */
class SshSparkSubmitConfigurationEditor(project: Project) : SparkSubmitConfigurationEditor(project) {
  private val sshConfigs = SshConfigComboBox(project, this, SshConfigVisibility.App)
  private val targetDirectory = SshFileSelector(
    SparkMessagesBundle.message("settings.target.directory"), project, this, listOf(FileType.SERVER), saveWithSchema = false
  ) { null }

  override val fileTypes: List<FileType>
    get() = listOf(FileType.UPLOAD, FileType.SERVER)

  override fun createFileSelector(title: String, types: List<FileType>): FileSelector =
    SshFileSelector(title, project, this, types) { null }

  override fun createMultiSelector(label: String, title: String): FileMultiSelector =
    SshFileMultiSelector(project, fileTypes, label, title)

  override fun addHeaderRows(panel: JPanel) {
    sshConfigs.reload()
    sshConfigs.comboBox.addActionListener { updateSshConfig() }
    row(panel, "settings.ssh.config", sshConfigs, { configuration ->
      val id = (configuration as SshSparkJobRunConfiguration).sshConfigId
      sshConfigs.reload()
      SshConfigManager.getInstance(project).findConfigById(id)?.let { sshConfigs.select(it) }
      updateSshConfig()
    }, { (it as SshSparkJobRunConfiguration).sshConfigId = sshConfigs.selectedSshConfig?.id ?: "" })
    selectors += targetDirectory
    row(panel, "settings.target.directory", targetDirectory, { targetDirectory.path = (it as SshSparkJobRunConfiguration).targetDirectory },
        { (it as SshSparkJobRunConfiguration).targetDirectory = targetDirectory.path })
  }

  /** Hands the chosen SSH configuration to every selector of the page. */
  private fun updateSshConfig() {
    selectors.filterIsInstance<SshAwareComponent>().forEach { it.sshConfig = sshConfigs.selectedSshConfig }
  }
}
