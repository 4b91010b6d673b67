/*
 * Builds the Kafka connection settings page and keeps its authentication rows and the properties
 * editor in step in both directions. Building the panel first fills the rows once from the
 * security properties already stored (loadFromProperties), then sets visibility from the
 * configuration source, auth method, SASL mechanism and checkboxes. After that, each edit of an
 * authentication row calls updatePropertiesField, which turns the rows into a map of security keys
 * (generatedProperties) and merges it into the editor, with null for keys the chosen method leaves
 * unused. The loading flag and the initialization check stop this write-back while the rows are
 * being filled or built.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBPasswordField
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.RowsRange
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.bigdatatools.common.settings.CommonSettingsKeys
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.components.BdtPropertyComponent
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.defaultui.SettingsPanelCustomizer
import com.jetbrains.bigdatatools.common.settings.fields.BrowseTextField
import com.jetbrains.bigdatatools.common.settings.fields.ComboBoxField
import com.jetbrains.bigdatatools.common.settings.fields.PropertiesFieldComponent
import com.jetbrains.bigdatatools.common.settings.fields.StringNamedField
import com.jetbrains.bigdatatools.common.settings.fields.StringNonRequiredField
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.common.settings.withNotEmptyValidator
import com.jetbrains.bigdatatools.common.ui.nameRow
import com.jetbrains.bigdatatools.common.ui.row
import com.jetbrains.bigdatatools.kafka.rfs.KafkaAuthMethod
import com.jetbrains.bigdatatools.kafka.rfs.KafkaConfigurationSource
import com.jetbrains.bigdatatools.kafka.rfs.KafkaConnectionData
import com.jetbrains.bigdatatools.kafka.rfs.KafkaPropertySource
import com.jetbrains.bigdatatools.kafka.rfs.KafkaSaslMechanism
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle
import javax.swing.JComponent

/**
 * The Kafka connection page. The authentication rows write the client properties they stand for into the properties
 * editor ([updatePropertiesField]); the connection keeps those properties.
 */
class KafkaBrokerSettings(val project: Project, connectionData: KafkaConnectionData, uiDisposable: Disposable)
  : SettingsPanelCustomizer<KafkaConnectionData>() {
  /**
   * Name and bootstrap servers must not be empty; their validators are tied to uiDisposable.
   */
  private val nameField = StringNamedField(ConnectionData::name, CommonSettingsKeys.NAME_KEY, connectionData)
    .withNotEmptyValidator(uiDisposable)
  private val bootstrapServers = StringNamedField(ConnectionData::uri, ModificationKey(KafkaMessagesBundle.message("kafka.bootstrap.servers")),
                                                  connectionData).withNotEmptyValidator(uiDisposable)
  private val registryUrl = StringNonRequiredField(KafkaConnectionData::registryUrl,
                                                   ModificationKey(KafkaMessagesBundle.message("kafka.registry.url")), connectionData)

  /**
   * FROM_UI shows the authentication rows; any other source hides them and shows the properties
   * source choice instead (see updateVisibility).
   */
  val confSource = ComboBoxField(BrokerConfigurationSourceProperty, ModificationKey(KafkaMessagesBundle.message("kafka.conf.source")),
                                 connectionData, KafkaConfigurationSource.values()) { it.title }
  val authMethod = ComboBoxField(KafkaConnectionData::authMethod, ModificationKey(KafkaMessagesBundle.message("kafka.auth.method.label")),
                                 connectionData, KafkaAuthMethod.values()) { it.title }
  val propertiesSource = ComboBoxField(propertiesSourceReference, ModificationKey(KafkaMessagesBundle.message("kafka.properties.source")),
                                       connectionData, KafkaPropertySource.values()) { it.title }
  val propertiesFile = BrowseTextField(propertiesFileReference, ModificationKey(KafkaMessagesBundle.message("kafka.properties.file")),
                                       connectionData, KafkaMessagesBundle.message("kafka.properties.file"))
  val propertiesEditor = PropertiesFieldComponent.create(project, emptyList(), propertiesEditorReference,
                                                         ModificationKey(KafkaMessagesBundle.message("kafka.properties")),
                                                         connectionData, uiDisposable)

  /**
   * Set by the row builders that getDefaultComponent hands this page to; reading any lateinit row
   * before the panel is built throws UninitializedPropertyAccessException.
   */
  lateinit var filePropertiesGroup: Row
  lateinit var directPropertiesGroup: Row
  private lateinit var uiGroup: RowsRange
  private lateinit var propertiesGroup: RowsRange
  private lateinit var saslGroup: RowsRange
  private lateinit var sslGroup: RowsRange

  lateinit var saslMechanism: Cell<ComboBox<KafkaSaslMechanism>>
  lateinit var saslSecurityProtocol: Cell<JBCheckBox>
  lateinit var saslKerberosGroup: RowsRange
  lateinit var saslCredentialsGroup: RowsRange
  lateinit var saslUsername: Cell<JBTextField>
  lateinit var saslPassword: Cell<JBPasswordField>
  lateinit var saslKerberosUseTicketCache: Cell<JBCheckBox>
  lateinit var saslAdditionalKerberosGroup: RowsRange
  lateinit var saslPrincipal: Cell<JBTextField>
  lateinit var saslKeytab: Cell<TextFieldWithBrowseButton>
  lateinit var saslAwsMskGroup: RowsRange
  val awsMskSettings = AwsMskSettings(this)

  lateinit var sslEnableValidateHostname: Cell<JBCheckBox>
  lateinit var sslTruststoreLocation: Cell<TextFieldWithBrowseButton>
  lateinit var sslTruststorePassword: Cell<JBPasswordField>
  lateinit var sslUseKeystore: Cell<JBCheckBox>
  lateinit var sslKeystoreGroup: RowsRange
  lateinit var sslKeystoreLocation: Cell<TextFieldWithBrowseButton>
  lateinit var sslKeystorePassword: Cell<JBPasswordField>
  lateinit var sslKeyPassword: Cell<JBPasswordField>

  /** Set while the UI fields are filled from the properties, so that the filling does not write them back. */
  private var loading = false

  /**
   * The SASL and SSL cells are not among these bound fields, so their values reach the connection
   * only as the properties that updatePropertiesField writes into the editor.
   */
  override fun getDefaultFields(): List<WrappedComponent<in KafkaConnectionData>> =
    listOf(nameField, bootstrapServers, registryUrl, confSource, authMethod, propertiesSource, propertiesFile, propertiesEditor)

  override fun getDefaultComponent(fields: List<WrappedComponent<in KafkaConnectionData>>, conn: KafkaConnectionData): JComponent = panel {
    nameRow(nameField)
    row(bootstrapServers)
    row(registryUrl)
    row(null, ConfSourceRow(this@KafkaBrokerSettings))
    uiGroup = rowsRange {
      row(null, AuthMethodRow(this@KafkaBrokerSettings))
      saslGroup = indent { ImplicitSaslSettingsPanel(this@KafkaBrokerSettings)(this) }
      sslGroup = indent { ImplicitSettingsIndent(this@KafkaBrokerSettings)(this) }
    }
    propertiesGroup = rowsRange { PropertiesRows(this@KafkaBrokerSettings)(this) }
  }.also {
    confSource.comboBox.addActionListener { updateVisibility() }
    // The properties are rewritten before the rows switch, so the editor drops the old method's
    // keys, e.g. switching from SSL to SASL removes the ssl.keystore keys.
    authMethod.comboBox.addActionListener { updatePropertiesField(); updateVisibility() }
    propertiesSource.comboBox.addActionListener { updateVisibility() }
    loadFromProperties()
    updateVisibility()
  }

  /**
   * fromFile can only be true outside FROM_UI; with FROM_UI the direct properties row stays
   * visible, so the editor shows the generated properties.
   */
  fun updateVisibility() {
    val fromUi = confSource.value == KafkaConfigurationSource.FROM_UI
    val fromFile = !fromUi && propertiesSource.value == KafkaPropertySource.FILE
    uiGroup.visible(fromUi)
    saslGroup.visible(fromUi && authMethod.value == KafkaAuthMethod.SASL)
    sslGroup.visible(fromUi && authMethod.value == KafkaAuthMethod.SSL)
    propertiesSource.isVisible = !fromUi
    filePropertiesGroup.visible(fromFile)
    directPropertiesGroup.visible(!fromFile)
    updateVisibilityOfSasl()
    updateVisibilityOfSslKeystore()
  }

  /**
   * Kerberos and AWS IAM each show their own rows; any other mechanism, or no selection, shows
   * username and password.
   */
  fun updateVisibilityOfSasl() {
    val kerberos = saslMechanism.component.item == KafkaSaslMechanism.KERBEROS
    val awsIam = saslMechanism.component.item == KafkaSaslMechanism.AWS_IAM
    saslKerberosGroup.visible(kerberos)
    saslAwsMskGroup.visible(awsIam)
    saslCredentialsGroup.visible(!kerberos && !awsIam)
    updateVisibilityOfAdditionalKerberos()
  }

  fun updateVisibilityOfAdditionalKerberos() {
    saslAdditionalKerberosGroup.visible(!saslKerberosUseTicketCache.component.isSelected)
  }

  fun updateVisibilityOfSslKeystore() {
    sslKeystoreGroup.visible(sslUseKeystore.component.isSelected)
  }

  /**
   * Writes the security properties that the authentication rows stand for into the properties editor; the keys that
   * the chosen method does not use are removed.
   */
  fun updatePropertiesField() {
    // loading stops the fill in loadFromProperties from writing half-loaded rows back; the
    // sslKeyPassword check skips calls made before that cell is set, while generatedProperties
    // could still read rows that do not exist yet.
    if (loading || !::sslKeyPassword.isInitialized) return
    propertiesEditor.mergeConfig(generatedProperties())
  }

  fun generatedProperties(): Map<String, String?> {
    // Every security key starts as null, so the merge receives a removal for each key the chosen
    // method leaves unset; NOT_SPECIFIED therefore clears all of them.
    val config = SECURITY_KEYS.associateWith<String, String?> { null }.toMutableMap()
    when (authMethod.value) {
      KafkaAuthMethod.NOT_SPECIFIED -> {}
      KafkaAuthMethod.SASL -> {
        // With no mechanism selected, PLAIN is used.
        val mechanism = saslMechanism.component.item ?: KafkaSaslMechanism.PLAIN
        // Checked means TLS, giving SASL_SSL, otherwise SASL_PLAINTEXT; only SASL_SSL adds the
        // truststore keys below.
        config["security.protocol"] = if (saslSecurityProtocol.component.isSelected) "SASL_SSL" else "SASL_PLAINTEXT"
        config["sasl.mechanism"] = mechanism.mechanism
        // For example PLAIN with user bob and password x"y gives
        // org.apache.kafka.common.security.plain.PlainLoginModule required username="bob"
        // password="x\"y";
        config["sasl.jaas.config"] = when (mechanism) {
          KafkaSaslMechanism.PLAIN -> credentialsJaas("org.apache.kafka.common.security.plain.PlainLoginModule")
          KafkaSaslMechanism.SCRAM_SHA_256, KafkaSaslMechanism.SCRAM_SHA_512 ->
            credentialsJaas("org.apache.kafka.common.security.scram.ScramLoginModule")
          KafkaSaslMechanism.KERBEROS -> {
            config["sasl.kerberos.service.name"] = "kafka"
            // The ticket cache takes precedence; only without it do the keytab path and principal
            // go into the JAAS line.
            if (saslKerberosUseTicketCache.component.isSelected) "$KRB5_MODULE required useTicketCache=true;"
            else "$KRB5_MODULE required useKeyTab=true storeKey=true keyTab=\"${jaasQuote(saslKeytab.component.text)}\" " +
                 "principal=\"${jaasQuote(saslPrincipal.component.text)}\";"
          }
          KafkaSaslMechanism.AWS_IAM -> {
            config["sasl.client.callback.handler.class"] = IAM_CALLBACK_HANDLER
            val profile = awsMskSettings.profile.component.text.trim()
            // The profile is trimmed, so " dev " gives awsProfileName="dev", and a blank profile
            // leaves the option out.
            if (profile.isEmpty()) "$IAM_MODULE required;" else "$IAM_MODULE required awsProfileName=\"${jaasQuote(profile)}\";"
          }
        }
        // Plain SASL gets no truststore keys, so they stay null and are removed.
        if (saslSecurityProtocol.component.isSelected) putTruststore(config)
      }
      KafkaAuthMethod.SSL -> {
        config["security.protocol"] = "SSL"
        putTruststore(config)
        // Off stores an empty string rather than null, so the key stays present;
        // loadFromProperties treats only an empty value as off.
        config["ssl.endpoint.identification.algorithm"] = if (sslEnableValidateHostname.component.isSelected) "https" else ""
        // Without the keystore box the three keystore keys stay null and are removed.
        if (sslUseKeystore.component.isSelected) {
          // A blank location removes the key; the passwords use ifEmpty, so a whitespace-only
          // password is kept.
          config["ssl.keystore.location"] = sslKeystoreLocation.component.text.ifBlank { null }
          config["ssl.keystore.password"] = String(sslKeystorePassword.component.password).ifEmpty { null }
          config["ssl.key.password"] = String(sslKeyPassword.component.password).ifEmpty { null }
        }
      }
    }
    return config
  }

  /**
   * Shared by SSL and SASL_SSL.
   */
  private fun putTruststore(config: MutableMap<String, String?>) {
    config["ssl.truststore.location"] = sslTruststoreLocation.component.text.ifBlank { null }
    config["ssl.truststore.password"] = String(sslTruststorePassword.component.password).ifEmpty { null }
  }

  private fun credentialsJaas(module: String) =
    "$module required username=\"${jaasQuote(saslUsername.component.text)}\" password=\"${jaasQuote(String(saslPassword.component.password))}\";"

  /**
   * Backslashes are escaped before quotes so the backslashes added for quotes are not doubled:
   * c:\k"1 becomes c:\\k\"1; jaasValue in loadFromProperties reverses this.
   */
  private fun jaasQuote(value: String) = value.replace("\\", "\\\\").replace("\"", "\\\"")

  /**
   * Fills the authentication rows from the security properties the connection keeps.
   */
  private fun loadFromProperties() {
    // If the editor text fails to parse with IllegalStateException, the rows keep their defaults;
    // null names and values become empty strings, and for a duplicate name the last entry wins.
    val props = try {
      BdtPropertyComponent.parseProperties(propertiesEditor.value).associate { it.name.orEmpty() to it.value.orEmpty() }
    }
    catch (e: IllegalStateException) {
      return
    }
    val jaas = props["sasl.jaas.config"].orEmpty()
    // Finds name="..." in the JAAS text, allowing backslash escapes inside the quotes, then drops
    // each escaping backslash, so username="a\"b" gives a"b; a missing option gives an empty
    // string.
    fun jaasValue(name: String) = Regex("$name=\"((?:[^\"\\\\]|\\\\.)*)\"").find(jaas)?.groupValues?.get(1).orEmpty()
      .replace(Regex("\\\\(.)")) { it.groupValues[1] }
    // The flag is reset in finally so a failing setter cannot leave write-back switched off.
    loading = true
    try {
      // An unknown or missing sasl.mechanism falls back to PLAIN.
      saslMechanism.component.item = KafkaSaslMechanism.values().firstOrNull { it.mechanism == props["sasl.mechanism"] } ?: KafkaSaslMechanism.PLAIN
      saslSecurityProtocol.component.isSelected = props["security.protocol"] == "SASL_SSL"
      saslUsername.component.text = jaasValue("username")
      saslPassword.component.text = jaasValue("password")
      // The ticket cache stays on unless the JAAS text asks for a keytab without it; an empty JAAS
      // text therefore turns it on.
      saslKerberosUseTicketCache.component.isSelected = "useTicketCache=true" in jaas || "useKeyTab=true" !in jaas
      saslPrincipal.component.text = jaasValue("principal")
      saslKeytab.component.text = jaasValue("keyTab")
      awsMskSettings.profile.component.text = jaasValue("awsProfileName")
      sslTruststoreLocation.component.text = props["ssl.truststore.location"].orEmpty()
      sslTruststorePassword.component.text = props["ssl.truststore.password"].orEmpty()
      // A missing key reads as null, which differs from "", so validation counts as on unless it
      // was explicitly emptied.
      sslEnableValidateHostname.component.isSelected = props["ssl.endpoint.identification.algorithm"] != ""
      // The box follows the key's presence, even when its value is empty.
      sslUseKeystore.component.isSelected = props.containsKey("ssl.keystore.location")
      sslKeystoreLocation.component.text = props["ssl.keystore.location"].orEmpty()
      sslKeystorePassword.component.text = props["ssl.keystore.password"].orEmpty()
      sslKeyPassword.component.text = props["ssl.key.password"].orEmpty()
    }
    finally {
      loading = false
    }
  }

  companion object {
    private const val KRB5_MODULE = "com.sun.security.auth.module.Krb5LoginModule"
    private const val IAM_MODULE = "software.amazon.msk.auth.iam.IAMLoginModule"
    private const val IAM_CALLBACK_HANDLER = "software.amazon.msk.auth.iam.IAMClientCallbackHandler"
    /**
     * generatedProperties starts from this list, so these are the only keys it ever sets or
     * clears.
     */
    private val SECURITY_KEYS = listOf("security.protocol", "sasl.mechanism", "sasl.jaas.config", "sasl.kerberos.service.name",
                                       "sasl.client.callback.handler.class",
                                       "ssl.truststore.location", "ssl.truststore.password", "ssl.endpoint.identification.algorithm",
                                       "ssl.keystore.location", "ssl.keystore.password", "ssl.key.password")
  }
}
