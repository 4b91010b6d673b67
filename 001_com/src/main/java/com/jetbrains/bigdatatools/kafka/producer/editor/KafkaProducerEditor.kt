/*
 * Builds the producer form and holds its state. Combo boxes choose the topic, the key and value
 * formats and the registry subjects. Key and value are typed into either a plain or a JSON text
 * field, depending on the format, and headers, partition, compression, acks and idempotence
 * complete the record. The constructor wires format changes to updateVisibility and loads topics
 * and subjects in the background. produce() hands the form to ProduceMessageAction on a pooled
 * thread and stores a failure as the value error that the field validators show. Presets read the
 * form through currentConfig; applyConfig fills the form from a stored config.
 */
package com.jetbrains.bigdatatools.kafka.producer.editor

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.Disposer
import com.intellij.ui.EditorTextField
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.bigdatatools.common.settings.components.BdtPropertyComponent
import com.jetbrains.bigdatatools.common.settings.connections.Property
import com.jetbrains.bigdatatools.common.settings.revalidateComponent
import com.jetbrains.bigdatatools.common.settings.withValidator
import com.jetbrains.bigdatatools.common.table.MaterialTable
import com.jetbrains.bigdatatools.common.table.TableResizeController
import com.jetbrains.bigdatatools.common.ui.CustomListCellRenderer
import com.jetbrains.bigdatatools.kafka.common.editor.OutputTableModel
import com.jetbrains.bigdatatools.kafka.common.models.FieldType
import com.jetbrains.bigdatatools.kafka.common.models.SubjectInEditor
import com.jetbrains.bigdatatools.kafka.common.settings.StorageProducerConfig
import com.jetbrains.bigdatatools.kafka.data.KafkaDataManager
import com.jetbrains.bigdatatools.kafka.producer.client.KafkaProducerClient
import com.jetbrains.bigdatatools.kafka.producer.models.AcksType
import com.jetbrains.bigdatatools.kafka.producer.models.ProducerResultMessage
import com.jetbrains.bigdatatools.kafka.producer.models.RecordCompression
import com.jetbrains.bigdatatools.kafka.registry.KafkaRegistryStrategy
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import com.jetbrains.bigdatatools.util.invokeLater
import io.confluent.kafka.schemaregistry.ParsedSchema
import io.confluent.kafka.schemaregistry.client.CachedSchemaRegistryClient
import java.awt.BorderLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JSpinner
import javax.swing.JSplitPane
import javax.swing.SpinnerNumberModel

/**
 * The producer form of one connection: topic, key and value with their formats, headers and options; "Produce" sends
 * one record and lists the result.
 */
class KafkaProducerEditor(val project: Project, val kafkaManager: KafkaDataManager) : Disposable {
  /**
   * Built on the data manager's KafkaClient, so the producer shares the connection's client.
   */
  val producerClient = KafkaProducerClient(kafkaManager.client)

  /**
   * The last errors shown by the key and value validators. produce() sets the value error on a
   * failure, and validateKey and validateValue report their messages.
   */
  var keySchemaValidationError: Throwable? = null
  var valueSchemaValidationError: Throwable? = null

  /**
   * Editable, so a topic not in the loaded list can be typed; readers use editor.item to get the
   * typed text rather than the selection.
   */
  val topicComboBox = ComboBox<String>().apply { isEditable = true }
  val keyComboBox = ComboBox(FieldType.values()).apply { renderer = CustomListCellRenderer(FieldTypeTitle) }
  val valueComboBox = ComboBox(FieldType.values()).apply { renderer = CustomListCellRenderer(FieldTypeTitle) }
  val keyStrategyComboBox = ComboBox(KafkaRegistryStrategy.values()).apply {
    renderer = CustomListCellRenderer(KafkaRegistryStrategyPresentable)
  }
  val valueStrategyComboBox = ComboBox(KafkaRegistryStrategy.values()).apply {
    renderer = CustomListCellRenderer(KafkaRegistryStrategyPresentable)
  }
  val keySubjectComboBox = ComboBox<SubjectInEditor>()
  val valueSubjectComboBox = ComboBox<SubjectInEditor>()

  /**
   * Each check builds a validator on this editor and applies it to the field's text.
   */
  val keyField = JBTextField().also { it.withValidator(this) { text -> KeyFieldValidator(this@KafkaProducerEditor)(text) } }
  val valueField = JBTextField().also { it.withValidator(this) { text -> ValueFieldValidator(this@KafkaProducerEditor)(text) } }
  /**
   * Lazy, but updateVisibility in init touches both JSON fields, so they are created while the
   * editor is constructed.
   */
  val keyJsonField: EditorTextField by lazy { KeyJsonFieldFactory(project, this)() }
  val valueJsonField: EditorTextField by lazy { ValueJsonFieldFactory(project, this)() }

  val propertiesComponent = RecordHeaders()
  /**
   * Integer spinner from -1 up to Int.MAX_VALUE in steps of 1, starting at -1.
   */
  val forcePartitionField = JSpinner(SpinnerNumberModel(-1, -1, Int.MAX_VALUE, 1))
  val compressionComboBox = ComboBox(RecordCompression.values()).apply { renderer = CustomListCellRenderer(RecordCompressionLabel) }
  val acksComboBox = ComboBox(AcksType.values()).apply { renderer = CustomListCellRenderer(AcksTypeLabel) }
  val idempotenceCheckBox = JBCheckBox(KafkaMessagesBundle.message("producer.idempotence"))

  /**
   * Five columns; ProducerOutputCellValue turns each row into cell values.
   */
  val outputModel = OutputTableModel(listOf("key", "value", "timestamp", "partition", "duration"), ProducerOutputCellValue)
  private val outputTable = MaterialTable(outputModel, outputModel.columnModel)
  /**
   * Presets are disposed with the editor. currentConfig is passed as a function, so the presets
   * read the form when they call it, not when they are built.
   */
  private val presets = ProducerPresets().also {
    Disposer.register(this, it)
    it.setOnApply(PresetConfigApplier(this))
    it.currentConfig = { currentConfig() }
  }

  /** The text of the key field that the key format shows. */
  val key: String get() = if (usesJsonField(keyComboBox)) keyJsonField.text else keyField.text
  /**
   * Reads the JSON editor for JSON and Avro registry formats and the plain field otherwise. This
   * is the same choice updateVisibility uses to decide which field is shown.
   */
  val value: String get() = if (usesJsonField(valueComboBox)) valueJsonField.text else valueField.text

  /**
   * Built on first access. The left side is the form in a scroll pane with Produce below it; the
   * right side splits the output table above the presets.
   */
  val component: JComponent by lazy {
    val form = panel { ProducerSettingsPanelBuilder(this@KafkaProducerEditor)(this) }
    val produceButton = JButton(KafkaMessagesBundle.message("producer.produce")).apply { addActionListener { produce() } }
    val left = JPanel(BorderLayout()).apply {
      add(JBScrollPane(form), BorderLayout.CENTER)
      add(produceButton, BorderLayout.SOUTH)
    }
    val outputScroll = JBScrollPane(outputTable)
    val resizeController = TableResizeController(outputTable)
    // Every change to the output model refits the table's columns.
    outputModel.addTableModelListener { FitColumnsAndResize(outputTable, resizeController)() }
    val right = JSplitPane(JSplitPane.VERTICAL_SPLIT, OutputScrollComponentProvider(outputScroll)(), presets.component)
    JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right)
  }

  /**
   * Listeners are added first, then a single updateVisibility call matches the fields to the
   * initial formats.
   */
  init {
    keyComboBox.addActionListener { updateVisibility() }
    valueComboBox.addActionListener { updateVisibility() }
    updateVisibility()
    // Topics and subjects load off the UI thread; a failing lookup yields an empty list instead of
    // an error. The combo boxes are filled back on the UI thread.
    executeOnPooledThread {
      val topics = runCatching { kafkaManager.getTopics() }.getOrDefault(emptyList())
      val subjects = runCatching { kafkaManager.getSubjects() }.getOrDefault(emptyList()).map { SubjectInEditor(it) }
      invokeLater {
        topics.forEach { topicComboBox.addItem(it) }
        // The same SubjectInEditor objects go into both the key and the value subject boxes.
        subjects.forEach {
          keySubjectComboBox.addItem(it)
          valueSubjectComboBox.addItem(it)
        }
      }
    }
  }

  /**
   * JSON and AVRO_REGISTRY use the JSON editor; every other format uses the plain text field.
   */
  private fun usesJsonField(comboBox: ComboBox<FieldType>) = comboBox.item == FieldType.JSON || comboBox.item == FieldType.AVRO_REGISTRY

  private fun updateVisibility() {
    // Exactly one of the two fields per side is visible. The strategy and subject boxes show only
    // for registry formats.
    keyField.isVisible = !usesJsonField(keyComboBox)
    keyJsonField.isVisible = usesJsonField(keyComboBox)
    valueField.isVisible = !usesJsonField(valueComboBox)
    valueJsonField.isVisible = usesJsonField(valueComboBox)
    keyStrategyComboBox.isVisible = keyComboBox.item.isRegistry
    keySubjectComboBox.isVisible = keyComboBox.item.isRegistry
    valueStrategyComboBox.isVisible = valueComboBox.item.isRegistry
    valueSubjectComboBox.isVisible = valueComboBox.item.isRegistry
  }

  /**
   * Sends the form's record on a pooled thread; a send failure shows as the value's error.
   */
  fun produce() {
    // A blank or empty topic returns without sending and without showing an error.
    val topic = topicComboBox.editor.item?.toString()?.takeIf { it.isNotBlank() } ?: return
    executeOnPooledThread {
      try {
        ProduceMessageAction(this, topic)()
      }
      catch (t: Throwable) {
        // Any failure is stored as the value error, and both value fields are revalidated on the
        // UI thread, so the message appears under whichever field is visible.
        invokeLater {
          valueSchemaValidationError = t
          revalidateComponent(valueField)
          revalidateComponent(valueJsonField)
        }
      }
    }
  }

  /**
   * The latest schema of the subject chosen for the key or value; null unless the format reads the registry.
   */
  fun getSchemaFor(isKeySchema: Boolean): ParsedSchema? {
    // Returns null for formats that do not use the registry. For registry formats, a missing
    // subject or an unconfigured registry throws IllegalStateException through error().
    val type = (if (isKeySchema) keyComboBox else valueComboBox).item
    if (!type.isRegistry) return null
    val subject = (if (isKeySchema) keySubjectComboBox else valueSubjectComboBox).item
                  ?: error(KafkaMessagesBundle.message("producer.schema.not.selected"))
    val registry = kafkaManager.registryClient ?: error(KafkaMessagesBundle.message("producer.registry.not.configured"))
    // Looks up the subject's latest version, then parses its schema type and text into a
    // ParsedSchema.
    val metadata = registry.getLatestSchemaMetadata(subject.subject)
    return CachedSchemaRegistryClient.parse(metadata.schemaType, metadata.schema)
  }

  /**
   * The argument is unused; the result is only the stored error's message, and null means valid.
   */
  fun validateKey(key: String): String? = keySchemaValidationError?.message

  /**
   * Like validateKey: ignores the text and reports the stored value error, if any.
   */
  fun validateValue(value: String): String? = valueSchemaValidationError?.message

  /**
   * The formats are set before the texts, so usesJsonField picks the field that matches the stored
   * format.
   */
  fun applyConfig(config: StorageProducerConfig) {
    topicComboBox.selectedItem = config.topic
    keyComboBox.item = config.keyType
    valueComboBox.item = config.valueType
    (if (usesJsonField(keyComboBox)) keyJsonField::setText else keyField::setText)(config.key)
    (if (usesJsonField(valueComboBox)) valueJsonField::setText else valueField::setText)(config.value)
    propertiesComponent.component.text = config.headers
  }

  /**
   * Snapshot of the form. An empty topic editor gives an empty topic, and key and value come from
   * the fields the current formats select.
   */
  private fun currentConfig() = StorageProducerConfig(topicComboBox.editor.item?.toString().orEmpty(), keyComboBox.item, key,
                                                      valueComboBox.item, value, propertiesComponent.component.text)

  /**
   * Nothing to release here; the presets are a registered child and are disposed through Disposer.
   */
  override fun dispose() = Unit

  /**
   * The record headers, one "name=value" per line.
   */
  class RecordHeaders {
    /**
     * Holds the header lines as editable text.
     */
    val component = BdtPropertyComponent("")
    /**
     * Parsed again on every read, so it follows the current text.
     */
    val properties: List<Property> get() = BdtPropertyComponent.parseProperties(component.text)
  }
}
