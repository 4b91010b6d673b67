/*
 * Defines a Kafka connection's settings and turns them into client properties. Three enums hold
 * the choices and their bundle titles: where broker settings come from, where properties come
 * from, and the auth method. clientProperties() starts with uri as bootstrap.servers and adds
 * either a properties file or the editor text. createConfigurable supplies the settings UI and the
 * connection test.
 */
package com.jetbrains.bigdatatools.kafka.rfs

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionConfigurable
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionTesting
import com.jetbrains.bigdatatools.common.settings.components.BdtPropertyComponent
import com.jetbrains.bigdatatools.kafka.settings.KafkaBrokerSettings
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle
import java.io.File
import java.util.Properties

enum class KafkaConfigurationSource(val title: String) {
  FROM_UI(KafkaMessagesBundle.message("kafka.conf.source.ui")),
  FROM_PROPERTIES(KafkaMessagesBundle.message("kafka.conf.source.properties"))
}

enum class KafkaPropertySource(val title: String) {
  DIRECT(KafkaMessagesBundle.message("kafka.properties.source.editor")),
  FILE(KafkaMessagesBundle.message("kafka.properties.source.file"))
}

enum class KafkaAuthMethod(val title: String) {
  NOT_SPECIFIED(KafkaMessagesBundle.message("kafka.auth.method.none")),
  SASL(KafkaMessagesBundle.message("kafka.auth.method.sasl")),
  SSL(KafkaMessagesBundle.message("kafka.auth.method.ssl"))
}

/**
 * A Kafka connection: bootstrap servers in [uri], client properties typed in the editor or read from a file, and an
 * optional schema registry.
 */
class KafkaConnectionData : ConnectionData(KafkaMessagesBundle.message("kafka.connection.default.name")) {
  /**
   * Defaults: configuration from the UI, no auth method, properties typed in the editor, no file
   * and no registry.
   */
  var brokerConfigurationSource: KafkaConfigurationSource = KafkaConfigurationSource.FROM_UI
  var authMethod: KafkaAuthMethod = KafkaAuthMethod.NOT_SPECIFIED
  var propertySource: KafkaPropertySource = KafkaPropertySource.DIRECT
  var properties: String = ""
  var propertyFilePath: String? = null
  var registryUrl: String? = null

  init {
    // New connections point at a local broker on port 9092.
    uri = "127.0.0.1:9092"
  }

  /**
   * The client properties: bootstrap.servers from [uri], then the properties of the chosen source.
   */
  fun clientProperties(): Properties = Properties().also { props ->
    props["bootstrap.servers"] = uri
    // A local copy, so the null check below also smart-casts the path.
    val file = propertyFilePath
    // The file is read only when configuration comes from properties, the source is FILE and a
    // path is set. In every other case, FROM_UI included, the editor text is used.
    if (brokerConfigurationSource == KafkaConfigurationSource.FROM_PROPERTIES && propertySource == KafkaPropertySource.FILE && file != null) {
      // load overwrites keys already set, so a file entry named bootstrap.servers replaces uri; a
      // missing or unreadable file throws.
      File(file).reader().use { props.load(it) }
    }
    else {
      // Null names or values become empty strings, and an entry named bootstrap.servers overwrites
      // the value taken from uri.
      BdtPropertyComponent.parseProperties(properties).forEach { props[it.name.orEmpty()] = it.value.orEmpty() }
    }
  }

  override fun createConfigurable(project: Project, parentGroup: ConnectionGroup): ConnectionConfigurable<KafkaConnectionData> =
    object : ConnectionConfigurable<KafkaConnectionData>(this, project, parentGroup.icon) {
      // The settings UI is tied to the configurable's disposable.
      private val settings = KafkaBrokerSettings(project, connectionData, disposable)
      override fun createSettingsCustomizer() = settings
      // A new tester is created on each call.
      override fun createConnectionTesting(): ConnectionTesting<KafkaConnectionData> = KafkaConnectionTesting()
    }
}
