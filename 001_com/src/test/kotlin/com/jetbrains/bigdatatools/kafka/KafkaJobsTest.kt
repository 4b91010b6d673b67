/*
 * Exercises the Kafka plug-in's connection testing, tool window, producer, consumer and broker
 * settings against a broker and schema registry whose ports come from KafkaServers. toolWindow()
 * is the shared setup. It creates a topic with the admin client, registers a fresh connection,
 * builds the tool-window panel, selects the connection, waits for the topic and selects it.
 * Producer and consumer editors are opened from that panel. The send and consume extensions fill
 * the editors' fields on the EDT, then poll with await until the output table grows or the
 * consumer stops. The last tests check the client properties that the SASL and SSL fields write
 * and the list widths in a launched window.
 */
package com.jetbrains.bigdatatools.kafka

import com.jetbrains.bigdatatools.common.rfs.components
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.util.Disposer
import com.intellij.stubhost.HostProjects
import com.intellij.stubhost.Launcher
import com.intellij.ui.components.JBList
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import com.jetbrains.bigdatatools.common.monitoring.table.DataTable
import com.jetbrains.bigdatatools.common.rfs.onEdt
import com.jetbrains.bigdatatools.common.rfs.waitFor
import com.jetbrains.bigdatatools.common.settings.components.BdtPropertyComponent
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionTestingSession
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionError
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionStatus
import com.jetbrains.bigdatatools.common.settings.defaultui.ConnectionSuccessful
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.kafka.common.models.FieldType
import com.jetbrains.bigdatatools.kafka.common.models.SubjectInEditor
import com.jetbrains.bigdatatools.kafka.consumer.editor.KafkaConsumerPanel
import com.jetbrains.bigdatatools.kafka.consumer.models.ConsumerFilterType
import com.jetbrains.bigdatatools.kafka.consumer.models.ConsumerLimitType
import com.jetbrains.bigdatatools.kafka.consumer.models.ConsumerStartType
import com.jetbrains.bigdatatools.kafka.model.TopicPartition
import com.jetbrains.bigdatatools.kafka.producer.editor.KafkaProducerEditor
import com.jetbrains.bigdatatools.kafka.rfs.KafkaAuthMethod
import com.jetbrains.bigdatatools.kafka.rfs.KafkaConnectionData
import com.jetbrains.bigdatatools.kafka.rfs.KafkaConnectionGroup
import com.jetbrains.bigdatatools.kafka.rfs.KafkaSaslMechanism
import com.jetbrains.bigdatatools.kafka.settings.KafkaBrokerSettings
import com.jetbrains.bigdatatools.kafka.toolwindow.KafkaToolWindowPanel
import com.jetbrains.bigdatatools.settings.connections.ConnectionSettingProviderEP
import io.confluent.kafka.schemaregistry.avro.AvroSchema
import io.confluent.kafka.schemaregistry.client.CachedSchemaRegistryClient
import org.apache.kafka.clients.admin.Admin
import org.apache.kafka.clients.admin.NewTopic
import org.apache.kafka.clients.consumer.ConsumerRecord
import org.apache.kafka.clients.producer.KafkaProducer
import org.apache.kafka.clients.producer.ProducerRecord
import org.apache.kafka.common.serialization.StringSerializer
import org.junit.jupiter.api.TestInstance
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.util.Date
import javax.swing.JLabel
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class KafkaJobsTest {
  /**
   * Opened when the single PER_CLASS instance is built, so every test shares this project.
   */
  private val project = HostProjects.openProject(Files.createTempDirectory("kafka-project"))
  /**
   * single fails unless exactly one registered factory has the Kafka group id.
   */
  private val group = ConnectionSettingProviderEP.getConnectionFactories().single { it.id == KafkaConnectionGroup.ID }

  /** A blank connection of the group that plugin.xml registers. */
  private fun connection(port: Int = KafkaServers.brokerPort) = (group.createBlankData() as KafkaConnectionData).apply {
    name = "test kafka"
    uri = "127.0.0.1:$port"
    registryUrl = "http://127.0.0.1:${KafkaServers.registryPort}"
  }

  /**
   * Builds the connection's configurable for the group and runs its connection testing with a
   * session whose callback stores the status. createConnectionTesting must return a tester, and
   * the callback must have run before the return, or the !! operators throw.
   */
  private fun test(conn: KafkaConnectionData): ConnectionStatus {
    var status: ConnectionStatus? = null
    val disposable = Disposer.newDisposable()
    conn.createConfigurable(project, group).createConnectionTesting()!!
      .runTest(ConnectionTestingSession(conn, ModalityState.NON_MODAL, disposable) { status = it })
    Disposer.dispose(disposable)
    return status!!
  }

  /** The tool window's panel on a new connection, with [topic] created with [partitions] partitions and selected. */
  private fun toolWindow(topic: String, partitions: Int): KafkaToolWindowPanel {
    val conn = connection()
    Admin.create(mapOf("bootstrap.servers" to conn.uri)).use {
      it.createTopics(listOf(NewTopic(topic, partitions, 1.toShort()))).all().get()
    }
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    // The three-argument callback is a no-op.
    val panel = onEdt { KafkaToolWindowPanel(project) { _, _, _ -> } }
    // Finds this connection's index in the panel's list. single fails if no entry, or more than
    // one, has its innerId.
    onEdt { panel.selectConnection((0 until panel.connections.size()).single { panel.connections[it].innerId == conn.innerId }) }
    waitFor("topic $topic") { onEdt { panel.topics.contains(topic) } }
    onEdt { panel.selectTopic(topic) }
    return panel
  }

  /** Waits on the EDT for a first request to a new topic (metadata, leader) too; [detail] goes into the failure. */
  private fun await(what: String, detail: () -> Any?, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 60_000
    while (!onEdt(condition)) {
      if (System.currentTimeMillis() > deadline) throw AssertionError("Timed out waiting for $what: ${onEdt(detail)}")
      Thread.sleep(100)
    }
  }

  /**
   * Notes the output row count, fills the key, value, header text and forced partition, calls
   * produce, and waits until the output gains a row. The value goes into valueField only for
   * STRING; any other type, such as the registry Avro used later, goes into valueJsonField. If the
   * wait times out, valueSchemaValidationError is reported.
   */
  private fun KafkaProducerEditor.send(key: String, value: String, headers: String = "", partition: Int = 0) {
    val before = onEdt { outputModel.rowCount }
    onEdt {
      keyField.text = key
      if (valueComboBox.item == FieldType.STRING) valueField.text = value else valueJsonField.text = value
      propertiesComponent.component.text = headers
      forcePartitionField.value = partition
      produce()
    }
    await("record $key sent", { valueSchemaValidationError }) { outputModel.rowCount > before }
  }

  /**
   * Applies configure on the EDT to set the consumer fields, clicks the button, and waits until
   * consumerClient stops running. It then returns the output elements, each a Result that holds
   * either a consumed record or a failure. storedConfig is reported if the consumer never stops.
   */
  private fun KafkaConsumerPanel.consume(configure: KafkaConsumerPanel.() -> Unit): List<Result<Any?>> {
    onEdt {
      configure()
      consumeButton.doClick()
    }
    await("consumer stops", { storedConfig }) { !consumerClient.isRunning() }
    return onEdt { outputModel.elements }
  }

  @Test
  fun testConnectionReportsSuccessAndClosedPort() {
    assertIs<ConnectionSuccessful>(test(connection()))
    // KafkaServers.freePort gives a port with no broker, which must come back as a ConnectionError
    // status.
    assertIs<ConnectionError>(test(connection(KafkaServers.freePort())))
  }

  @Test
  fun toolWindowListsTopicPartitions() {
    val panel = toolWindow("listed", 3)
    val table = onEdt { components(panel.component).filterIsInstance<DataTable<*>>().single() }
    // convertRowIndexToModel maps each view row to its model row, so sorting the table cannot pair
    // a view row with the wrong TopicPartition.
    fun rows() = onEdt { (0 until table.rowCount).map { table.tableModel.getInfoAt(table.convertRowIndexToModel(it)) as TopicPartition } }
    waitFor("partitions") { rows().size == 3 }
    assertEquals(listOf(0, 1, 2), rows().map { it.partition }.sorted())
    // With a single broker, every partition has the same leader, id 1.
    assertEquals(listOf(1), rows().map { it.leader }.distinct())
    // The column headers must be the names of TopicPartition's renderable columns, in order.
    assertEquals(TopicPartition.getRenderableColumns().map { it.name }, onEdt { (0 until table.columnCount).map { table.getColumnName(it) } })

    // a record sent to partition 1 shows in its end offset after a refresh; another topic shows its own partitions
    KafkaProducer(mapOf<String, Any>("bootstrap.servers" to "127.0.0.1:${KafkaServers.brokerPort}"), StringSerializer(), StringSerializer())
      .use { it.send(ProducerRecord("listed", 1, "k", "v")).get() }
    // Without this refresh the table would keep the end offset of 0 loaded before the send.
    onEdt { panel.loadTopics() }
    waitFor("end offset of partition 1") { rows().singleOrNull { it.partition == 1 }?.endOffset == 1L }
    Admin.create(mapOf("bootstrap.servers" to "127.0.0.1:${KafkaServers.brokerPort}")).use {
      it.createTopics(listOf(NewTopic("listed-other", 1, 1.toShort()))).all().get()
    }
    // The new topic appears in the panel only after the topics are reloaded.
    onEdt { panel.loadTopics() }
    waitFor("topic listed-other") { onEdt { panel.topics.contains("listed-other") } }
    onEdt { panel.selectTopic("listed-other") }
    // After selecting the other topic, the table must hold only that topic's single partition.
    waitFor("partitions of listed-other") { rows().map { it.topic } == listOf("listed-other") }
  }

  @Test
  fun aConnectionWhoseLoadFailsShowsNoTopicsOfAnother() {
    // The first connection's topic is loaded first, so an empty table later shows that nothing
    // from it carried over.
    val panel = toolWindow("shown-before", 1)
    val broken = connection(KafkaServers.freePort()).apply { name = "no broker" }
    RfsConnectionDataManager.getInstance()!!.addConnection(null, broken)
    try {
      // The panel picks up the added connection asynchronously, so its list is polled for it.
      waitFor("the connection without a broker") { onEdt { (0 until panel.connections.size()).any { panel.connections[it].innerId == broken.innerId } } }
      onEdt { panel.selectConnection((0 until panel.connections.size()).single { panel.connections[it].innerId == broken.innerId }) }
      // The failure shows as a label whose text starts with "Error: ", and the current topics are
      // printed on timeout.
      await("the load error", { panel.topics }) { components(panel.component).any { it is JLabel && it.text.startsWith("Error: ") } }
      assertTrue(onEdt { panel.topics.isEmpty })
      // No rows from shown-before may remain in the partition table.
      assertEquals(0, onEdt { components(panel.component).filterIsInstance<DataTable<*>>().single().rowCount })
    }
    finally {
      RfsConnectionDataManager.getInstance()!!.removeConnection(null, broken)
    }
  }

  @Test
  fun produceWithHeadersAndConsumeRangeLimitAndFilter() {
    val panel = toolWindow("records", 2)
    val producer = onEdt { panel.openProducer()!! }
    assertEquals("records", onEdt { producer.topicComboBox.selectedItem })
    // On the new topic, k0 to k4 land in partition 0 at offsets 0 to 4, and k9 lands in partition
    // 1.
    producer.send("k0", "keep 0", "trace=a")
    producer.send("k1", "drop 1", "trace=b")
    producer.send("k2", "keep 2", "trace=c")
    producer.send("k3", "keep 3", "trace=d")
    producer.send("k4", "keep 4", "other=e")
    producer.send("k9", "keep elsewhere", "trace=f", partition = 1)
    // The producer's first output row holds the key and value of the first send.
    assertEquals(listOf("k0", "keep 0"), onEdt { listOf(producer.outputModel.getValueAt(0, 0), producer.outputModel.getValueAt(0, 1)) })

    val consumer = onEdt { panel.openConsumer()!! }
    // Starting at offset 1 of partition 0 gives k1 to k4 as candidates, while k9 in partition 1 is
    // never read. k1 fails the "keep" filter, and the expected result is k2 and k3, the two
    // records that the limit allows.
    val records = consumer.consume {
      startFromComboBox.item = ConsumerStartType.OFFSET
      startOffset.text = "1"
      partitionField.text = "0"
      limitComboBox.item = ConsumerLimitType.RECORDS_COUNT
      limitOffset.text = "2"
      filterComboBox.item = ConsumerFilterType.CONTAINS
      filterValueField.text = "keep"
      filterHeadKeyField.text = "trace"
    }
    // Column 3 of the consumer output holds the key and column 4 holds the value.
    assertEquals(listOf("k2", "k3"), onEdt { (0 until consumer.outputModel.rowCount).map { consumer.outputModel.getValueAt(it, 3) } })
    assertEquals(listOf("keep 2", "keep 3"), onEdt { (0 until consumer.outputModel.rowCount).map { consumer.outputModel.getValueAt(it, 4) } })
    // The first element is the raw record of k2, sent with header trace=c at offset 2.
    val first = records.first().getOrThrow() as ConsumerRecord<*, *>
    assertEquals("c", String(first.headers().lastHeader("trace").value()))
    assertEquals(2L, first.offset())
  }

  @Test
  fun consumingUntilADateStopsOnceEveryPartitionIsPastIt() {
    val panel = toolWindow("until-date", 2)
    val producer = onEdt { panel.openProducer()!! }
    producer.send("a", "before")
    producer.send("b", "before", partition = 1)
    // the date field takes whole seconds: the limit is the next one, the later records a second after it
    val limit = (System.currentTimeMillis() / 1000 + 1) * 1000
    // Sleeps until one second past the limit, 12_347_000 ms in that example. The wait is always
    // positive because the limit lies ahead of the current time.
    Thread.sleep(limit + 1000 - System.currentTimeMillis())
    producer.send("c", "after")
    producer.send("d", "after", partition = 1)

    val consumer = onEdt { panel.openConsumer()!! }
    consumer.consume {
      startFromComboBox.item = ConsumerStartType.THE_BEGINNING
      limitComboBox.item = ConsumerLimitType.SPECIFIC_DATE
      // The limit is a whole second, so formatting it in local time loses nothing.
      limitSpecificDate.text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(limit))
    }
    // Only a and b, one from each partition, precede the limit. The keys are compared as a set
    // because rows from two partitions can arrive in either order.
    assertEquals(setOf("a", "b"), onEdt { (0 until consumer.outputModel.rowCount).map { consumer.outputModel.getValueAt(it, 3) }.toSet() })
  }

  @Test
  fun producingToAMissingPartitionShowsTheError() {
    // The topic has one partition, so partition 5 cannot exist.
    val panel = toolWindow("one-partition", 1)
    val producer = onEdt { panel.openProducer()!! }
    // produce is called directly rather than through send, because no output row is expected.
    onEdt {
      producer.valueField.text = "x"
      producer.forcePartitionField.value = 5
      producer.produce()
    }
    // the value field is marked and its tool tip gives the send error
    waitFor("send error") { onEdt { ComponentValidator.getInstance(producer.valueField).get().validationInfo != null } }
    assertTrue("Partition 5 does not exist" in onEdt { producer.valueField.toolTipText })
    // The failed send must add nothing to the output.
    assertEquals(0, onEdt { producer.outputModel.rowCount })
  }

  @Test
  fun avroThroughTheRegistryIsShownAsJson() {
    val schema = AvroSchema("""{"type":"record","name":"Person","fields":[{"name":"name","type":"string"},{"name":"age","type":"int"}]}""")
    // Registered under people-value before the panel opens, so the producer's subject list can
    // offer it. The client's second argument, 10, is its cache capacity.
    CachedSchemaRegistryClient("http://127.0.0.1:${KafkaServers.registryPort}", 10).register("people-value", schema)
    val panel = toolWindow("people", 1)
    val producer = onEdt { panel.openProducer()!! }
    // Subjects load asynchronously, so the combo box is polled until it has items.
    waitFor("subjects") { onEdt { producer.valueSubjectComboBox.itemCount > 0 } }
    onEdt {
      producer.valueComboBox.item = FieldType.AVRO_REGISTRY
      producer.valueSubjectComboBox.item = SubjectInEditor("people-value")
    }
    // The value type is not STRING, so send types the JSON into valueJsonField.
    producer.send("p1", """{"name": "ann", "age": 7}""")

    val consumer = onEdt { panel.openConsumer()!! }
    // Decodes values through the registry, reading from the start and stopping after one record.
    consumer.consume {
      value.typeComboBox.item = FieldType.AVRO_REGISTRY
      startFromComboBox.item = ConsumerStartType.THE_BEGINNING
      limitComboBox.item = ConsumerLimitType.RECORDS_COUNT
      limitOffset.text = "1"
    }
    // The decoded value must come back as exactly the JSON text that was typed, spacing included.
    assertEquals("""{"name": "ann", "age": 7}""", onEdt { consumer.outputModel.getValueAt(0, 4) })
  }

  @Test
  fun saslAndSslRowsWriteTheClientProperties() {
    // The settings are tested without a broker, and this connection is never registered.
    val conn = connection()
    val disposable = Disposer.newDisposable()
    val settings = KafkaBrokerSettings(project, conn, disposable)
    // Parses the editor's current property text into a name-to-value map, with a missing name or
    // value becoming an empty string. The map is re-read on every call because the fields rewrite
    // the editor as they change.
    fun props() = BdtPropertyComponent.parseProperties(settings.propertiesEditor.value).associate { it.name.orEmpty() to it.value.orEmpty() }
    onEdt {
      // Builds the settings component so that the fields below exist and write into the properties
      // editor.
      settings.getDefaultComponent(settings.getDefaultFields(), conn)
      settings.authMethod.comboBox.selectedItem = KafkaAuthMethod.SASL
      settings.saslMechanism.component.selectedItem = KafkaSaslMechanism.SCRAM_SHA_256
      settings.saslUsername.component.text = "alice"
      settings.saslPassword.component.text = "secret"
      // After this toggle, the expected security protocol is SASL_SSL.
      settings.saslSecurityProtocol.component.doClick()
    }
    assertEquals("SASL_SSL", props()["security.protocol"])
    assertEquals("SCRAM-SHA-256", props()["sasl.mechanism"])
    assertEquals("org.apache.kafka.common.security.scram.ScramLoginModule required username=\"alice\" password=\"secret\";",
                 props()["sasl.jaas.config"])
    // quotes and backslashes are escaped for the login configuration's parser
    onEdt { settings.saslPassword.component.text = "se\"c\\ret" }
    // For example, the password se"c\ret is written as se\"c\\ret inside the quotes.
    assertTrue(props()["sasl.jaas.config"]!!.endsWith("password=\"se\\\"c\\\\ret\";"))

    // Choosing Kerberos must write GSSAPI as the mechanism and a keytab login that names the
    // principal.
    onEdt {
      settings.saslMechanism.component.selectedItem = KafkaSaslMechanism.KERBEROS
      settings.saslKerberosUseTicketCache.component.doClick()
      settings.saslPrincipal.component.text = "kafka/host@REALM"
      settings.saslKeytab.component.text = "/etc/kafka.keytab"
    }
    assertTrue("useKeyTab=true" in props()["sasl.jaas.config"]!! && "principal=\"kafka/host@REALM\"" in props()["sasl.jaas.config"]!!)
    assertEquals("GSSAPI", props()["sasl.mechanism"])

    onEdt {
      // The IAM mechanism writes AWS_MSK_IAM, plus a login module line that carries the profile
      // name.
      settings.saslMechanism.component.selectedItem = KafkaSaslMechanism.AWS_IAM
      settings.awsMskSettings.profile.component.text = "msk"
    }
    assertEquals("AWS_MSK_IAM", props()["sasl.mechanism"])
    assertEquals("software.amazon.msk.auth.iam.IAMLoginModule required awsProfileName=\"msk\";", props()["sasl.jaas.config"])
    // the login library that the property names is on the plug-in's classpath
    Class.forName(props()["sasl.client.callback.handler.class"])

    // With SSL, exactly four properties are expected, with https as the endpoint algorithm while
    // host-name validation stays ticked.
    onEdt {
      settings.authMethod.comboBox.selectedItem = KafkaAuthMethod.SSL
      settings.sslTruststoreLocation.component.text = "/tmp/trust.jks"
      settings.sslUseKeystore.component.doClick()
      settings.sslKeystoreLocation.component.text = "/tmp/key.jks"
    }
    assertEquals(mapOf("security.protocol" to "SSL", "ssl.truststore.location" to "/tmp/trust.jks",
                       "ssl.endpoint.identification.algorithm" to "https", "ssl.keystore.location" to "/tmp/key.jks"), props())

    // unticked host-name validation writes the client's empty algorithm, which the connection hands on
    onEdt { settings.sslEnableValidateHostname.component.doClick() }
    // The key is kept with an empty value, not dropped from the map.
    assertEquals("", props()["ssl.endpoint.identification.algorithm"])
    // Applies every field to conn, after which its client properties must carry SSL and the empty
    // algorithm.
    onEdt { settings.getDefaultFields().forEach { it.apply(conn) } }
    assertEquals("SSL", conn.clientProperties()["security.protocol"])
    assertEquals("", conn.clientProperties()["ssl.endpoint.identification.algorithm"])
    // A second settings object built on the same connection must read back the keystore path and
    // its ticked box.
    val reopened = KafkaBrokerSettings(project, conn, disposable)
    onEdt { reopened.getDefaultComponent(reopened.getDefaultFields(), conn) }
    assertEquals("/tmp/key.jks", onEdt { reopened.sslKeystoreLocation.component.text })
    assertTrue(onEdt { reopened.sslUseKeystore.component.isSelected })
    Disposer.dispose(disposable)
  }

  @Test
  fun toolWindowListsOpenWideEnoughForTheirNames(@TempDir folder: Path, @TempDir config: Path) {
    // Points idea.config.path at the temporary directory before Launcher.start, so the launched
    // window uses that configuration folder.
    System.setProperty("idea.config.path", config.toString())
    val conn = connection().apply { name = "scratch cluster" }
    RfsConnectionDataManager.getInstance()!!.addConnection(null, conn)
    val window = Launcher.start(folder)
    try {
      onEdt { window.toolWindows.toolWindows["Kafka"]!!.show() }
      val lists = onEdt { components(window.toolWindows.toolWindows["Kafka"]!!.component).filterIsInstance<JBList<*>>() }
      // The first list holds the connections and is polled until the added one appears.
      waitFor("the connection listed") { onEdt { lists[0].model.size } > 0 }
      // Every list's parent must be at least as wide as the connection name measured in that
      // list's font.
      waitFor("lists as wide as the name") { onEdt { lists.all { it.parent.width >= it.getFontMetrics(it.font).stringWidth(conn.name) } } }
    }
    finally {
      // The window is closed through Launcher.onEdt, and the connection is removed even when a
      // wait fails.
      Launcher.onEdt { window.close() }
      RfsConnectionDataManager.getInstance()!!.removeConnection(null, conn)
    }
  }
}
