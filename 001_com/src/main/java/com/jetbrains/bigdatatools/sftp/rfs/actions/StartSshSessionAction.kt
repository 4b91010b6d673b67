/*
 * Provides a tree action that opens an SSH terminal for a selected SFTP node, starting in that
 * node's directory. update shows the action only for a single SFTP storage node when the
 * remote-run plugin is enabled, and enables it only once the node is loaded. actionPerformed
 * resolves the SFTP driver, the remote path and the SSH config, then builds a caching runner. The
 * runner connects inside a background task, and the terminal session is created only after that
 * succeeds. Connection failures are logged and shown in an error dialog unless the task was
 * cancelled.
 */
package com.jetbrains.bigdatatools.sftp.rfs.actions

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.NlsContexts
import com.intellij.remote.RemoteCredentials
import com.intellij.remote.RemoteSdkException
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.ui.unified.SshUiData
import com.intellij.ui.AppUIUtil
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsNameOperatingAction
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsPaneOwner
import com.jetbrains.bigdatatools.common.rfs.projectview.actions.RfsProjectPaneActionContext
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.util.invokeLater
import com.jetbrains.bigdatatools.sftp.rfs.driver.SftpDriver
import com.jetbrains.bigdatatools.sftp.rfs.driver.SftpFileInfo
import com.jetbrains.bigdatatools.sftp.util.SftpMessagesBundle
import com.jetbrains.plugins.remotesdk.console.SshConsoleOptionsProvider
import org.jetbrains.plugins.terminal.TerminalToolWindowManager

class StartSshSessionAction : RfsNameOperatingAction(SftpMessagesBundle.message("action.open.ssh.session")) {
  override fun actionPerformed(e: AnActionEvent) {
    val dataContext = e.dataContext
    val owner = RfsPaneOwner.DATA_KEY.getData(dataContext)
    val project = CommonDataKeys.PROJECT.getData(dataContext)
    // Without a pane owner or project the action hides itself and does nothing.
    if (owner == null || project == null) {
      e.presentation.setEnabledAndVisible(false)
      return
    }
    val context: RfsProjectPaneActionContext = object : RfsProjectPaneActionContext {
      override val pane: RfsPaneOwner = owner

      override val project: Project = project
    }
    // Each later step returns silently when the selection is not an SFTP node with a driver and
    // SSH config.
    val node: DriverFileRfsTreeNode = context.selectedDriverNode ?: return
    val fileInfo = node.fileInfo as? SftpFileInfo ?: return
    val sftpDriver = fileInfo.driver as? SftpDriver ?: return
    val rfsPath = node.rfsPath
    // A directory is used as is, and a file is replaced by its parent, so /data/a.csv gives /data.
    // The elvis applies only to the parent branch, so a file without a parent aborts.
    val parent = if (rfsPath.isDirectory) rfsPath else rfsPath.parent ?: return
    val canonicalPath = sftpDriver.toSftpPath(parent)
    val config: SshConfig = sftpDriver.sshConfig ?: return
    // The SSH config is wrapped as RemoteCredentials, which the terminal runner expects.
    val remoteCredentials: RemoteCredentials = SshUiData(config)
    runSshConsole(context.project, remoteCredentials, canonicalPath)
  }

  override fun update(e: AnActionEvent) {
    val dataContext = e.dataContext
    val owner = RfsPaneOwner.DATA_KEY.getData(dataContext)
    val project = CommonDataKeys.PROJECT.getData(dataContext)
    if (owner == null || project == null) {
      e.presentation.setEnabledAndVisible(false)
      return
    }
    val context: RfsProjectPaneActionContext = object : RfsProjectPaneActionContext {
      override val pane: RfsPaneOwner = owner

      override val project: Project = project
    }

    // All four conditions must hold for the action to appear. Enabling additionally requires the
    // selection to be loaded.
    e.presentation.isVisible = IS_REMOTE_RUN_PLUGIN_ENABLED
                               && context.isSingleDriverSelect
                               && context.isFileStorageNode
                               && (context.selectedFileInfo as? SftpFileInfo != null)
    e.presentation.isEnabled = e.presentation.isVisible && context.isLoaded
  }

  /**
   * update runs on a background thread, not the UI thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  private fun runSshConsole(project: Project, data: RemoteCredentials, canonicalPath: String) {
    val provider = SshConsoleOptionsProvider.getInstance(project)
    val runner = BdtSshTerminalCachingRunner(project, data, provider.charset, canonicalPath)
    invokeLater {
      connectToSshUnderProgress(project, runner, data)
    }
  }

  private fun connectToSshUnderProgress(project: Project, runner: BdtSshTerminalCachingRunner, data: RemoteCredentials) {
    val title: String = SftpMessagesBundle.message("progress.title.connecting.to", runner.defaultTabTitle)
    // The user cannot cancel the progress task.
    val cancellable = false
    ProgressManager.getInstance().run(object : Task.Backgroundable(project, title, cancellable) {
      override fun run(indicator: ProgressIndicator) {
        createTerminalSession(indicator, runner, data, project, title)
      }
    })
  }

  internal fun createTerminalSession(
    indicator: ProgressIndicator,
    runner: BdtSshTerminalCachingRunner,
    data: RemoteCredentials,
    project: Project,
    @NlsContexts.DialogTitle title: String
  ) {
    try {
      // Connecting first, inside the background task, creates and caches the channel, so the
      // terminal session reuses it and the runner issues its cd.
      runner.connect()
      // The UI work runs later, and only if the project has not been disposed.
      AppUIUtil.invokeLaterIfProjectAlive(project) {
        TerminalToolWindowManager.getInstance(project).createNewSession(runner)
      }
    } catch (e: RemoteSdkException) {
      // A cancelled indicator suppresses both the log entry and the error dialog.
      if (indicator.isCanceled) {
        return
      }
      logger.warn("unable to get session for $data", e)
      AppUIUtil.invokeLaterIfProjectAlive(project) {
        Messages.showErrorDialog(project, e.message, title ?: "")
      }
    }
  }

  companion object {
    /**
     * This is read once when the class is initialised, so later plugin state changes are not
     * reflected.
     */
    private val IS_REMOTE_RUN_PLUGIN_ENABLED = PluginManagerCore.getPlugin(PluginId.getId("org.jetbrains.plugins.remote-run"))?.isEnabled ?: false

    private val logger = Logger.getInstance(javaClass)
  }
}
