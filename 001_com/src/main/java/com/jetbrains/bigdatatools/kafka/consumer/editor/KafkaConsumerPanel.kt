/*
 * Builds the consumer UI of one connection and ties it to a `KafkaConsumerClient`. `runConfig`
 * reads the form into a `StorageConfig`, `startConsume` hands it to the client, and the client's
 * worker-thread callbacks are moved to the EDT through `invokeLater`. `updateVisibility` derives
 * button texts and the visibility flags of optional settings blocks from the combo selections and
 * the client's state, and it is called after each change to them. `applyConfig` does the reverse
 * of `runConfig`, filling the form from a saved preset. Topics and registry subjects are loaded
 * once on a pooled thread at construction.
 */
package com.jetbrains.bigdatatools.kafka.consumer.editor

import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBTabbedPane
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.bigdatatools.common.table.MaterialTable
import com.jetbrains.bigdatatools.common.ui.CustomListCellRenderer
import com.jetbrains.bigdatatools.kafka.common.editor.OutputTableModel
import com.jetbrains.bigdatatools.kafka.common.models.FieldType
import com.jetbrains.bigdatatools.kafka.common.models.SubjectInEditor
import com.jetbrains.bigdatatools.kafka.common.settings.StorageConfig
import com.jetbrains.bigdatatools.kafka.consumer.client.KafkaConsumerClient
import com.jetbrains.bigdatatools.kafka.consumer.models.ConsumerFilterType
import com.jetbrains.bigdatatools.kafka.consumer.models.ConsumerLimitType
import com.jetbrains.bigdatatools.kafka.consumer.models.ConsumerStartType
import com.jetbrains.bigdatatools.kafka.data.KafkaDataManager
import com.jetbrains.bigdatatools.kafka.registry.ui.KafkaRegistrySchemaEditor
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import com.jetbrains.bigdatatools.util.invokeLater
import java.awt.BorderLayout
import java.text.SimpleDateFormat
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JMenuItem
import javax.swing.JPanel
import javax.swing.JPopupMenu
import javax.swing.JSplitPane

/**
 * The consumer of one connection: settings on the left (topic, formats, range, limit, filter, partitions), the
 * records read so far in the middle, the selected record's details and the presets on the right.
 */
class KafkaConsumerPanel(val project: Project, val kafkaManager: KafkaDataManager) : Disposable {
  /**
   * One client per panel; `dispose` stops its worker.
   */
  val consumerClient = KafkaConsumerClient(kafkaManager.client)
  var tableLoadingDecorator: Disposable? = null

  /**
   * Editable so a topic not in the loaded list can be typed. `runConfig` reads the editor text, so
   * typed text counts before it is committed.
   */
  val topicComboBox = ComboBox<String>().apply { isEditable = true }
  val key = FormatSettings()
  val value = FormatSettings()

  val startFromComboBox = ComboBox(ConsumerStartType.values()).apply { renderer = CustomListCellRenderer(StartTypeTitle) }
  /**
   * Initially shows the pattern itself, which `parseDate` rejects. An untouched field therefore
   * gives a null time, and `seek` treats that as 0.
   */
  val startSpecificDate = JBTextField(DATE_FORMAT.toPattern())
  val startOffset = JBTextField("0")
  val startConsumerGroup = JBTextField()
  /**
   * These flags are set only by `updateVisibility`; true shows the matching settings block.
   */
  val startSpecificDateBlock = AtomicBooleanProperty(false)
  val startOffsetBlock = AtomicBooleanProperty(false)
  val startConsumerGroupBlock = AtomicBooleanProperty(false)

  val limitComboBox = ComboBox(ConsumerLimitType.values()).apply { renderer = CustomListCellRenderer(ConsumerLimitTypeTitleProvider) }
  val limitSpecificDate = JBTextField(DATE_FORMAT.toPattern())
  /**
   * The default record limit is 100.
   */
  val limitOffset = JBTextField("100")
  val limitSpecificDateBlock = AtomicBooleanProperty(false)
  val limitOffsetBlock = AtomicBooleanProperty(false)

  val filterComboBox = ComboBox(ConsumerFilterType.values()).apply { renderer = CustomListCellRenderer(FilterTypeTitleProvider) }
  val filterKeyField = JBTextField()
  val filterValueField = JBTextField()
  val filterHeadKeyField = JBTextField()
  val filterHeadValueField = JBTextField()
  val filterPanelBlock = AtomicBooleanProperty(false)
  val filterPanel: JComponent by lazy { panel { FilterPanelBuilder(this@KafkaConsumerPanel)(this) } }

  val partitionField = JBTextField()
  /**
   * Defaults to a 500 ms poll delay, in a field five columns wide.
   */
  val delayField = JBTextField("500", 5)
  val kafkaConsumerSettings: KafkaConsumerSettings by lazy(KafkaConsumerSettingsFactory)
  val advancedSettings = ActionLink(KafkaMessagesBundle.message("consumer.advanced.settings")) { AdvancedSettingsAction(this)(it) }

  val consumeButton = JButton()
  /**
   * The same button as `consumeButton`, under a second name.
   */
  val listenButton: JButton get() = consumeButton
  /**
   * Only clears and interrupts the worker; the run's own `onStop` callback follows when the thread
   * exits.
   */
  val stopButton = JButton(KafkaMessagesBundle.message("consumer.stop")).apply { addActionListener { consumerClient.stop() } }
  val refreshButton = JButton(KafkaMessagesBundle.message("consumer.refresh")).apply {
    addActionListener {
      // The table is cleared before the new run starts. If the topic is empty, `startConsume` then
      // throws and leaves an empty table with no run.
      consumerClient.stop()
      outputModel.clear()
      startConsume(project)
    }
  }
  val pauseButton = JButton(KafkaMessagesBundle.message("consumer.pause")).apply {
    addActionListener {
      // Flips the volatile flag the loop checks, so the run keeps its position and needs no
      // restart.
      consumerClient.isPaused = !consumerClient.isPaused
      updateVisibility()
    }
  }
  val timestampLabel = JLabel()
  lateinit var timestampCell: Cell<JLabel>

  /**
   * Each row is a `Result`: a success holds a consumed record, a failure holds the error that
   * ended a run.
   */
  val outputModel = OutputTableModel<Result<Any?>>(listOf("partition", "offset", "timestamp", "key", "value"), KafkaConsumerPanelOutputModel(this))
  val outputTable: MaterialTable by lazy(KafkaConsumerPanelOutputTableDelegate(this))
  val outputTableStatusDelegate = lazy(KafkaConsumerPanelOutputTableStatusDelegate(this))
  val outputTableStatus: ConsumerTableStats by outputTableStatusDelegate
  val outputTablePanel: JPanel by lazy(KafkaConsumerPanelOutputTablePanelDelegate(this))
  val details: ConsumerRecordDetails by lazy(DetailsDelegate(this))
  val presets: ConsumerPresets by lazy(KafkaConsumerPanelPresetsDelegate(this))
  val settingsPanel: JPanel by lazy(SettingsPanelDelegate(this))

  /** The run configuration last started or applied. */
  var storedConfig: StorageConfig? = null
    /**
     * Changed only by `startConsume` and `storeToUserData`.
     */
    private set

  /**
   * Builds a new config from the current fields on each read. Unparsable numbers and dates become
   * null, and a poll delay of `"abc"` falls back to 500. Presets use this getter as their
   * `currentConfig`.
   */
  val runConfig: StorageConfig
    get() = StorageConfig(
      topic = topicComboBox.editor.item?.toString().orEmpty().trim(),
      keyType = key.typeComboBox.item,
      valueType = value.typeComboBox.item,
      startType = startFromComboBox.item,
      startTime = parseDate(startSpecificDate.text),
      startOffset = startOffset.text.trim().toLongOrNull(),
      consumerGroup = startConsumerGroup.text.trim(),
      limitType = limitComboBox.item,
      limitCount = limitOffset.text.trim().toLongOrNull(),
      limitTime = parseDate(limitSpecificDate.text),
      filterType = filterComboBox.item,
      filterKey = filterKeyField.text,
      filterValue = filterValueField.text,
      filterHeadKey = filterHeadKeyField.text,
      filterHeadValue = filterHeadValueField.text,
      partitions = partitionField.text,
      pollDelay = delayField.text.trim().toLongOrNull() ?: 500,
      keyCustomSchema = key.customSchema,
      valueCustomSchema = value.customSchema,
      properties = kafkaConsumerSettings.properties,
    )

  /**
   * Laid out on first access: settings, then output and the tabbed right side. A resize weight of
   * 0.7 gives the output 70% of extra width.
   */
  val component: JComponent by lazy {
    val right = JBTabbedPane().apply {
      addTab(KafkaMessagesBundle.message("consumer.details"), DetailsComponentProvider(this@KafkaConsumerPanel)())
      addTab(KafkaMessagesBundle.message("consumer.presets"), PresetsComponentProvider(this@KafkaConsumerPanel)())
    }
    JSplitPane(JSplitPane.HORIZONTAL_SPLIT, SettingsPanelProvider(this)(),
               JSplitPane(JSplitPane.HORIZONTAL_SPLIT, OutputTablePanelProvider(this)(), right).apply { resizeWeight = 0.7 })
  }

  /**
   * Reading `presets`, `outputTable` and `details` here forces those lazy parts to be built with
   * the panel.
   */
  init {
    consumeButton.addActionListener { ConsumeButtonHandler(this, consumeButton)() }
    presets.currentConfig = { runConfig }
    listOf(startFromComboBox, limitComboBox, filterComboBox).forEach { it.addActionListener { updateVisibility() } }
    outputTable.selectionModel.addListSelectionListener {
      // Types come from the combos at selection time, not from the run that read the record.
      details.keyType = key.typeComboBox.item
      details.valueType = value.typeComboBox.item
      // The view row is converted to a model row because the table's order can differ from the
      // model's. No selection (-1) passes null, which clears the details.
      details.show(outputTable.selectedRow.takeIf { it >= 0 }?.let { outputModel.elements[outputTable.convertRowIndexToModel(it)] })
    }
    updateVisibility()
    // Loads off the EDT. A failed lookup gives an empty list, and the combos are filled back on
    // the EDT.
    executeOnPooledThread {
      val topics = runCatching { kafkaManager.getTopics() }.getOrDefault(emptyList())
      val subjects = runCatching { kafkaManager.getSubjects() }.getOrDefault(emptyList()).map { SubjectInEditor(it) }
      invokeLater {
        topics.forEach { topicComboBox.addItem(it) }
        // The same subject list is offered for both key and value.
        listOf(key, value).forEach { format -> subjects.forEach { format.subjectComboBox.addItem(it) } }
      }
    }
  }

  fun keyFormatCells(row: Row) = KafkaConsumerPanelKeyTypeRow(this)(row)

  fun keyFormatIndent(panel: Panel) = KafkaConsumerPanelIndentedRows(this)(panel)

  /**
   * Starts reading with the current settings; records and errors are added to the output on the EDT.
   */
  fun startConsume(project: Project) {
    val config = runConfig
    // An empty topic throws `IllegalArgumentException` with the bundled message before anything is
    // stored or started.
    require(config.topic.isNotEmpty()) { KafkaMessagesBundle.message("consumer.topic.not.selected") }
    storedConfig = config
    // Callbacks arrive on the worker thread, so each one is posted to the EDT. An error adds a
    // failure row and also posts a separate error action.
    consumerClient.start(config,
                         onRecord = { invokeLater(AddRecordAction(this, it)) },
                         onError = {
                           invokeLater(AddFailureAction(this, it))
                           invokeLater(StartConsumeErrorAction(project, it))
                         },
                         onStop = { invokeLater(OnStopConsumeCallback(this)) })
    // Runs synchronously right after `start`, on the caller's thread.
    OnStartConsumeCallback(this)()
  }

  fun onStartConsume() {
    timestampLabel.text = DATE_FORMAT.format(System.currentTimeMillis())
    // The timestamp cell is shown only once the UI builder has created it.
    if (::timestampCell.isInitialized) timestampCell.visible(true)
    updateVisibility()
  }

  fun onStopConsume() {
    updateVisibility()
  }

  fun updateVisibility() {
    // True right after `start`, since the worker thread is already running by then.
    val running = consumerClient.isRunning()
    consumeButton.text = KafkaMessagesBundle.message(if (running) "consumer.stop" else "consumer.start")
    stopButton.isEnabled = running
    pauseButton.isEnabled = running
    pauseButton.text = KafkaMessagesBundle.message(if (consumerClient.isPaused) "consumer.resume" else "consumer.pause")
    startSpecificDateBlock.set(startFromComboBox.item == ConsumerStartType.SPECIFIC_DATE)
    startOffsetBlock.set(startFromComboBox.item == ConsumerStartType.OFFSET)
    startConsumerGroupBlock.set(startFromComboBox.item == ConsumerStartType.CONSUMER_GROUP)
    limitSpecificDateBlock.set(limitComboBox.item == ConsumerLimitType.SPECIFIC_DATE)
    limitOffsetBlock.set(limitComboBox.item == ConsumerLimitType.RECORDS_COUNT)
    filterPanelBlock.set(filterComboBox.item != ConsumerFilterType.NONE)
    key.updateVisibility()
    value.updateVisibility()
  }

  fun storeToUserData() {
    storedConfig = runConfig
  }

  /**
   * Null numbers and times in the config leave the current field text unchanged rather than
   * clearing it.
   */
  fun applyConfig(config: StorageConfig) {
    // On the editable combo this shows the topic even when it is not in the loaded list.
    topicComboBox.selectedItem = config.topic
    key.typeComboBox.item = config.keyType
    value.typeComboBox.item = config.valueType
    startFromComboBox.item = config.startType
    config.startTime?.let { startSpecificDate.text = DATE_FORMAT.format(it) }
    config.startOffset?.let { startOffset.text = it.toString() }
    startConsumerGroup.text = config.consumerGroup.orEmpty()
    limitComboBox.item = config.limitType
    config.limitCount?.let { limitOffset.text = it.toString() }
    config.limitTime?.let { limitSpecificDate.text = DATE_FORMAT.format(it) }
    filterComboBox.item = config.filterType
    filterKeyField.text = config.filterKey
    filterValueField.text = config.filterValue
    filterHeadKeyField.text = config.filterHeadKey
    filterHeadValueField.text = config.filterHeadValue
    partitionField.text = config.partitions
    delayField.text = config.pollDelay.toString()
    updateVisibility()
  }

  fun setupTablePopupMenu(table: MaterialTable) {
    table.componentPopupMenu = JPopupMenu().apply {
      add(JMenuItem(KafkaMessagesBundle.message("consumer.clear")).apply { addActionListener { outputModel.clear() } })
    }
  }

  /**
   * Returns null for blank or malformed text instead of throwing.
   */
  private fun parseDate(text: String): Long? = runCatching { DATE_FORMAT.parse(text.trim()).time }.getOrNull()

  override fun dispose() {
    consumerClient.stop()
  }

  /**
   * How keys or values are read: the format and, for the registry format, a custom reader schema taken from a subject.
   */
  inner class FormatSettings {
    val typeComboBox = ComboBox(FieldType.values()).apply { renderer = CustomListCellRenderer<FieldType> { it.title } }
    val registryType = ComboBox(arrayOf(KafkaMessagesBundle.message("consumer.schema.record"), KafkaMessagesBundle.message("consumer.schema.custom")))
    val subjectComboBox = ComboBox<SubjectInEditor>()
    val schemaIdField = JBTextField(5).apply { isEditable = false }
    val customSchemaPanel = KafkaRegistrySchemaEditor(project)

    /**
     * Non-empty only for a registry format with the second choice selected. The first choice
     * leaves the record's own schema in use.
     */
    val customSchema: String get() = if (typeComboBox.item.isRegistry && registryType.selectedIndex == 1) customSchemaPanel.text else ""

    init {
      // Inside this inner class the call resolves to `FormatSettings.updateVisibility`, so only
      // this format's components are updated.
      typeComboBox.addActionListener { updateVisibility() }
      registryType.addActionListener { updateVisibility() }
      subjectComboBox.addActionListener {
        val subject = subjectComboBox.item ?: return@addActionListener
        executeOnPooledThread {
          // Looks up the subject's latest schema off the EDT. A missing registry client or a
          // failed lookup gives null, which clears the id and keeps the editor text.
          val metadata = runCatching { kafkaManager.registryClient?.getLatestSchemaMetadata(subject.subject) }.getOrNull()
          invokeLater {
            schemaIdField.text = metadata?.id?.toString().orEmpty()
            metadata?.let { customSchemaPanel.setText(it.schema, true) }
          }
        }
      }
    }

    fun updateVisibility() {
      val registry = typeComboBox.item.isRegistry
      // The subject, id and editor are shown only for a custom schema; `registryType` is shown for
      // any registry format.
      val custom = registry && registryType.selectedIndex == 1
      registryType.isVisible = registry
      subjectComboBox.isVisible = custom
      schemaIdField.isVisible = custom
      customSchemaPanel.component.isVisible = custom
    }
  }

  companion object {
    /**
     * Parses and formats to whole seconds in the JVM default time zone; `parseDate` and the field
     * defaults both rely on this one instance.
     */
    private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
  }
}
