package com.jetbrains.spark.submit.run.ssh.util

import com.intellij.openapi.project.Project
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.connectionBuilder
import javax.swing.JOptionPane

object SshSparkEditorUtils {
  /**
   * Browses the host of the SSH configuration over SFTP, from the folder of the previous path (or the home folder):
   * choosing a folder opens it, ".." goes up, choosing a file returns its path; null on cancel.
   */
  fun selectSingleHostFile(project: Project, sshConfig: SshConfig, title: String, prevSelectedPath: String?): String? =
    sshConfig.copyToCredentials().connectionBuilder(project).openFailSafeSftpChannel(30, null).use { sftp ->
      var folder = prevSelectedPath?.substringBeforeLast('/', "")?.ifEmpty { null } ?: sftp.home
      while (true) {
        val entries = listOf("..") + sftp.file(folder).list().map { it.name() + if (it.isDir()) "/" else "" }.sorted()
        val chosen = JOptionPane.showInputDialog(null, folder, title, JOptionPane.QUESTION_MESSAGE, null, entries.toTypedArray(), null)
                       as String? ?: return null
        val path = if (chosen == "..") folder.trimEnd('/').substringBeforeLast('/').ifEmpty { "/" }
        else folder.trimEnd('/') + "/" + chosen.removeSuffix("/")
        if (chosen != ".." && !chosen.endsWith("/")) return path
        folder = path
      }
      @Suppress("UNREACHABLE_CODE")
      null
    }
}
