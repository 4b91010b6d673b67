/*
 * Builds the settings panel for an HDFS Java-API connection and supplies the host and port that
 * the SSH tunnel component reads. Each field is bound to a property of the connection data.
 * getDefaultComponent lays the fields out and shows either the config-folder field or the address
 * and username fields, depending on the auth combo box. The uri getter resolves the target address
 * from whichever source is selected, and getHost/getPort read it. registerChangeListener tells a
 * listener when any input that feeds that address changes.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.UIUtil
import com.jetbrains.bigdatatools.connection.tunnel.ui.SshTunnelComponent
import com.jetbrains.bigdatatools.settings.CommonSettingsKeys
import com.jetbrains.bigdatatools.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.settings.defaultui.HostAndPortChangeListener
import com.jetbrains.bigdatatools.settings.defaultui.HostAndPortProvider
import com.jetbrains.bigdatatools.settings.defaultui.SettingsPanelCustomizer
import com.jetbrains.bigdatatools.settings.defaultui.registerOnTextComponent
import com.jetbrains.bigdatatools.settings.fields.BrowseTextField
import com.jetbrains.bigdatatools.settings.fields.ComboBoxField
import com.jetbrains.bigdatatools.settings.fields.StringNamedField
import com.jetbrains.bigdatatools.settings.fields.UsernameNamedField
import com.jetbrains.bigdatatools.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.ui.EmptyCell
import com.jetbrains.bigdatatools.ui.MigPanel
import java.net.URI
import org.com.jetbrains.bigdatatools.hdfs.utils.HdfsUtils
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class HdfsJavaSettingsCustomizer(
  project: Project,
  connectionData: HdfsJavaConnectionData,
  uiDisposable: Disposable,
  private val homeLabelWrapper: JBLabelWrapper,
) : SettingsPanelCustomizer<HdfsJavaConnectionData>(), HostAndPortProvider {

  /**
   * The item "Explicit uri" is compared literally in updateAuthType and in uri, so renaming it
   * here means changing both branches. Any other selection falls through to the config-folder
   * path.
   */
  private val authTypeChooser = ComboBoxField(HdfsJavaConnectionData::authenticationType,
                                              HdfsSettingsConst.HDFS_AUTH_TYPE,
                                              connectionData,
                                              arrayOf("Configuration files directory", "Explicit uri"))
  private val configPathField = BrowseTextField(HdfsJavaConnectionData::configsPath,
                                                HdfsSettingsConst.CONFIG_PATH_KEY,
                                                connectionData,
                                                "Java API configs path")
  private val address = StringNamedField(HdfsJavaConnectionData::address,
                                         HdfsSettingsConst.HDFS_ADDRESS,
                                         connectionData)
  private val userName = UsernameNamedField(HdfsSettingsConst.HDFS_USERNAME,
                                            connectionData,
                                            "hdfs_java_username")
  private val nameField = StringNamedField(ConnectionData::name, CommonSettingsKeys.NAME_KEY, connectionData)

  private val rootPath = StringNamedField(HdfsJavaConnectionData::rootPath, CommonSettingsKeys.ROOT_PATH_KEY, connectionData)


  /**
   * Passing this as the HostAndPortProvider lets the tunnel component obtain host and port from
   * getHost/getPort below.
   */
  private val tunnelComponent = SshTunnelComponent(project,
                                                   uiDisposable,
                                                   connectionData,
                                                   this,
                                                   HdfsMessagesBundle.message("ssh.additional.label"),
                                                   HdfsMessagesBundle.message("ssh.additional.info"))
  override fun getDefaultFields(conn: HdfsJavaConnectionData): List<WrappedComponent<in HdfsJavaConnectionData>> {
    return listOf(nameField, rootPath, authTypeChooser, address, configPathField, userName)
  }

  override fun getAdditionalFields(conn: HdfsJavaConnectionData): List<SshTunnelComponent<HdfsJavaConnectionData>> {
    return listOf(tunnelComponent)
  }

  override fun getDefaultComponent(fields: List<WrappedComponent<in HdfsJavaConnectionData>>,
                                   conn: HdfsJavaConnectionData): MigPanel {
    val panel = MigPanel()

    panel.row(nameField.labelComponent, nameField.component)

    panel.row(rootPath.labelComponent, rootPath.component)

    // The label is handed to homeLabelWrapper so that code holding the wrapper can replace the
    // placeholder text later.
    val driverHomeLabel = JBLabel("<not initialized>")
    homeLabelWrapper.myJBLabel = driverHomeLabel
    driverHomeLabel.fontColor = UIUtil.FontColor.BRIGHTER
    panel.row(HdfsMessagesBundle.message("hdfs.java.driver.home.path"), driverHomeLabel)

    val enableExplicitAddressAuth: () -> Unit = {
      address.isVisible = true
      userName.isVisible = true
      configPathField.isVisible = false
    }
    val enableConfigPathAuth: () -> Unit = {
      configPathField.isVisible = true
      address.isVisible = false
      userName.isVisible = false
    }

    val updateAuthType: () -> Unit = {
      when (authTypeChooser.value) {
        "Explicit uri" -> enableExplicitAddressAuth()
        else -> enableConfigPathAuth()
      }
    }
    panel.row(HdfsMessagesBundle.message("hdfs.java.auth.type"), authTypeChooser.comboBox)
    val authPanel = MigPanel()
    authPanel.row(configPathField.labelComponent, configPathField.component)
    authPanel.row(address.labelComponent, address.component)
    authPanel.row(userName.labelComponent, userName.component)
    // The three auth fields sit in a nested panel behind an empty first cell, so toggling their
    // visibility only reshapes the block under the auth combo.
    panel.row(EmptyCell(), authPanel)

    panel.row(EmptyCell(), tunnelComponent.component)

    // The listener handles later selections. The direct call after it makes the initial visibility
    // match the stored auth type; without it, the fields would not reflect that type until the
    // user changes the selection.
    authTypeChooser.comboBox.addItemListener { updateAuthType() }
    updateAuthType()


    return panel
  }

  private val uri: URI?
    get() {
      val text = when (authTypeChooser.value) {
        "Explicit uri" -> address.textComponent.text
        else -> {
          val configPath = configPathField.textComponent.text
          // runCatching turns any failure to load the folder into null, so a wrong path yields no
          // host instead of an exception.
          val config = runCatching { HdfsUtils.getConfigFromFolder(configPath) }.getOrNull()
          config?.get("fs.defaultFS")
        }
      }
      return if (text != null) {
        // An address without a scheme is treated as an HDFS one.
        val uriString = if ("://" in text) text else "hdfs://$text"
        // A malformed address yields null rather than throwing, and getHost and getPort then
        // return null.
        try {
          URI(uriString)
        }
        catch (e: Exception) {
          null
        }
      }
      else null
    }

  override fun getHost(): String? = uri?.host

  override fun getPort(): String? = uri?.port?.takeIf { it != -1 }?.toString()

  /**
   * Only the config path, the auth type and the address are watched, because these are the inputs
   * uri reads. The username does not affect host or port.
   */
  override fun registerChangeListener(listener: HostAndPortChangeListener) {
    registerOnTextComponent(configPathField.textComponent, listener)
    authTypeChooser.comboBox.addActionListener { listener.onChange() }
    registerOnTextComponent(address.textComponent, listener)
  }
}
