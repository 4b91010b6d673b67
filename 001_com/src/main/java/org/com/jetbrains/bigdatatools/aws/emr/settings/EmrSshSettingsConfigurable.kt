package org.com.jetbrains.bigdatatools.aws.emr.settings

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.table.JBTable
import org.com.jetbrains.bigdatatools.aws.emr.util.EmrMessagesBundle
import java.io.File
import javax.swing.JComponent
import javax.swing.table.DefaultTableModel

/**
 * The private key files of the EC2 key pairs that EMR clusters are started with, by key pair name; the SSH
 * connections to a cluster's master log in with them.
 */
class EmrSshSettingsConfigurable : Configurable {
  private val model = object : DefaultTableModel(arrayOf(EmrMessagesBundle.message("ssh.keys.column.key"),
                                                         EmrMessagesBundle.message("ssh.keys.column.file")), 0) {
    override fun isCellEditable(row: Int, column: Int) = column == 1
  }

  override fun getDisplayName(): String = EmrMessagesBundle.message("ssh.keys.settings.title")

  override fun createComponent(): JComponent {
    reset()
    return JBScrollPane(JBTable(model))
  }

  private fun rows(): Map<String, String> =
    (0 until model.rowCount).associate { model.getValueAt(it, 0).toString() to model.getValueAt(it, 1).toString().trim() }

  override fun isModified(): Boolean = rows() != loadKeys()

  override fun apply() {
    saveKeys(rows().filterValues { it.isNotEmpty() })
    reset()
  }

  override fun reset() {
    model.rowCount = 0
    loadKeys().forEach { (key, file) -> model.addRow(arrayOf(key, file)) }
  }

  companion object {
    private const val KEYS_PROPERTY = "BigDataTools.Emr.SshKeyFiles"

    private fun loadKeys(): Map<String, String> = PropertiesComponent.getInstance().getValue(KEYS_PROPERTY, "").lines()
      .filter { '=' in it }.associate { it.substringBefore('=') to it.substringAfter('=') }

    private fun saveKeys(keys: Map<String, String>) =
      PropertiesComponent.getInstance().setValue(KEYS_PROPERTY, keys.entries.joinToString("\n") { "${it.key}=${it.value}" })

    /**
     * The private key file saved for the key pair; when there is none (or it is gone), the user picks one, which is
     * saved. Null when the user cancels.
     */
    fun getOrAskUserForCredentialFile(project: Project?, keyName: String, parentComponent: JComponent?): String? {
      loadKeys()[keyName]?.takeIf { File(it).isFile }?.let { return it }
      val descriptor = FileChooserDescriptorFactory.createSingleFileDescriptor()
        .withTitle(EmrMessagesBundle.message("ssh.keys.choose.title", keyName))
      val file = invokeAndWaitIfNeeded { FileChooser.chooseFile(descriptor, project, null) } ?: return null
      saveKeys(loadKeys() + (keyName to file.path))
      return file.path
    }
  }
}
