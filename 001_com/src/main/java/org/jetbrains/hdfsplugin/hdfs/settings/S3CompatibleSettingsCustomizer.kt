/*
 * Builds the settings form for S3-style connections. It binds UI fields to properties of the
 * connection data and shows either the custom bucket field or the bucket filter, depending on the
 * bucket source radio. The timeout and trust-all-SSL fields go in a collapsible connection
 * section, and whether that section is expanded is saved across sessions through
 * PropertiesComponent. Subclasses place the bucket chooser with addBucketChooserPanel and can
 * extend the collapsible section by overriding additionalFields. getDefaultFields and
 * getAdditionalFields hand the wrapped fields back to the base customizer.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.Disposable
import com.intellij.ui.ContextHelpLabel
import com.intellij.ui.HideableTitledPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.bigdatatools.common.filestorages.BucketFilterType
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.settings.CommonSettingsKeys
import com.jetbrains.bigdatatools.common.settings.defaultui.UiUtil
import com.jetbrains.bigdatatools.common.settings.fields.ComboBoxField
import com.jetbrains.bigdatatools.common.settings.fields.NullableCheckBoxField
import com.jetbrains.bigdatatools.common.settings.fields.RadioCheckBoxField
import com.jetbrains.bigdatatools.common.settings.fields.StringNamedField
import com.jetbrains.bigdatatools.common.settings.fields.StringNonRequiredField
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.common.settings.withNumberValidatorOrEmpty
import com.jetbrains.bigdatatools.common.settings.withValidator
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import org.com.jetbrains.bigdatatools.aws.common.ui.AwsCompatibleSettingsCustomizer
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import java.awt.BorderLayout
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import net.miginfocom.swing.MigLayout

/**
 * Inverts isBucketSourceCustom so the radio field can bind to a "from workspace" boolean. Writing
 * true stores isBucketSourceCustom = false.
 */
private var S3CompatibleConnectionData.isBucketSourceFromWorkspace: Boolean
    get() = !isBucketSourceCustom
    set(value) {
        isBucketSourceCustom = !value
    }

abstract class S3CompatibleSettingsCustomizer<T : S3CompatibleConnectionData>(connectionData: T, uiDisposable: Disposable)
  : AwsCompatibleSettingsCustomizer<T>(connectionData, uiDisposable) {

  /**
   * Its value is true when the user's workspace bucket list is chosen and false when the custom
   * list is chosen.
   */
  protected val isBucketSourceFromWorkspace = RadioCheckBoxField(S3CompatibleConnectionData::isBucketSourceFromWorkspace,
                                                                 HdfsSettingsConst.BUCKET_SOURCE, connectionData,
                                                                 HdfsMessagesBundle.message("settings.buckets.user.list"),
                                                                 HdfsMessagesBundle.message("settings.buckets.custom.list"))

  /**
   * Each entered name is checked by MultiBucketUtils.validateBasePathNames, and the validator's
   * lifetime is tied to uiDisposable.
   */
  private val bucket = withValidator(StringNamedField(S3CompatibleConnectionData::bucket, HdfsSettingsConst.BUCKET_NAME_KEY,
                                                      connectionData).apply {
    emptyText = (HdfsMessagesBundle.message("custom.bucket.text.empty"))
    textComponent.toolTipText = HdfsMessagesBundle.message("custom.bucket.text.hint")
  }, uiDisposable) { MultiBucketUtils.validateBasePathNames(it) }

  /**
   * Wraps the label and the field in one panel so changeBucketListCheckbox can hide both together.
   */
  private val bucketPanel = panel {
    row {
      cell(bucket.labelComponent)
      cell(bucket.component).align(AlignX.FILL).resizableColumn()
    }
  }

  /**
   * Offers every BucketFilterType, each shown by its title.
   */
  private var bucketFilterComboBox = ComboBoxField(S3CompatibleConnectionData::bucketFilterType,
                                                   HdfsSettingsConst.BUCKET_FILTER_TYPE_KEY, connectionData,
                                                   BucketFilterType.values()) { it.title }

  private val bucketFilter = StringNamedField(S3CompatibleConnectionData::bucketFilter, HdfsSettingsConst.BUCKET_FILTER_KEY,
                                              connectionData).apply {
    emptyText = (HdfsMessagesBundle.message("s3.bucket.text.empty"))
    textComponent.toolTipText = HdfsMessagesBundle.message("s3.bucket.text.hint")
  }

  /**
   * The filter text and its match type sit in one row and are shown or hidden as a unit.
   */
  private val bucketFilterPanel = panel {
    row {
      cell(bucketFilter.labelComponent)
      cell(bucketFilter.component).align(AlignX.FILL).resizableColumn()
      cell(JLabel(bucketFilterComboBox.key.label))
      cell(bucketFilterComboBox.component)
    }
  }

  /**
   * An empty value passes validation. The placeholder is the registry default divided by 1000, so
   * a default of 30000 would show as "30".
   */
  protected val operationTimeout = withNumberValidatorOrEmpty(
    StringNonRequiredField(S3CompatibleConnectionData::operationTimeout, CommonSettingsKeys.OPERATIONS_TIMEOUT,
                           connectionData).apply {
      emptyText = ((BdIdeRegistryUtil.RFS_DEFAULT_TIMEOUT / 1000).toString())
      textComponent.toolTipText = HdfsMessagesBundle.message("s3.operations.timeout.hint")
    }, uiDisposable)

  /**
   * Bound to trustAllSsl, which is inherited from the base connection data.
   */
  protected val sslTrustAllCombobox = NullableCheckBoxField(S3CompatibleConnectionData::trustAllSsl,
                                                            HdfsSettingsConst.SSL_TRUST_ALL, connectionData)

  /**
   * Runs after bucketPanel and bucketFilterPanel are initialised, which changeBucketListCheckbox
   * needs. The direct call sets the initial visibility from the stored value. The listener keeps
   * it in sync when the user switches.
   */
  init {
    isBucketSourceFromWorkspace.addItemListener {
      changeBucketListCheckbox()
    }
    changeBucketListCheckbox()
  }

  /**
   * These are the fields shown inside the collapsible connection section built by
   * getAdditionalComponent.
   */
  override fun getAdditionalFields(): List<WrappedComponent<in T>> {
    return listOf(operationTimeout, sslTrustAllCombobox)
  }

  /**
   * The section starts expanded or collapsed according to the saved flag. Showing or hiding the
   * inner panel, which happens when the section is toggled, writes the new state back through
   * setAdvancedSettingsShown.
   */
  final override fun getAdditionalComponent(conn: T): JComponent {
    val connectionPanel = MigPanel().apply {
      setGapLeft(true)
      additionalFields()
    }

    val connectionsHideablePanel = HideableTitledPanel(MessagesBundle.message("settings.connection.header"),
                                                       false, connectionPanel, isAdvancedSettingsShown())

    connectionPanel.addComponentListener(object : ComponentAdapter() {
      override fun componentShown(e: ComponentEvent?) {
        setAdvancedSettingsShown(true)
      }

      override fun componentHidden(e: ComponentEvent?) {
        setAdvancedSettingsShown(false)
      }
    })

    return JPanel(BorderLayout()).apply {
      add(JPanel(MigLayout(UiUtil.insets0FillX))
            .apply {
              add(connectionsHideablePanel, UiUtil.pushXGrowXWrap)
            }, BorderLayout.CENTER)
    }
  }

  /**
   * Default content is the timeout row followed by the trust-all-SSL checkbox. Subclasses that
   * override this should keep getAdditionalFields consistent with it.
   */
  protected open fun MigPanel.additionalFields() {
    row(operationTimeout)
    row(sslTrustAllCombobox.component)
  }

  /**
   * Adds the source radio with its help label, then, indented, both the bucket row and the filter
   * row. Only one of the two rows is visible at a time.
   */
  protected fun addBucketChooserPanel(migPanel: MigPanel) {
    migPanel.block(panel {
      row {
        cell(isBucketSourceFromWorkspace.component)
        cell(ContextHelpLabel.create(HdfsMessagesBundle.message("settings.buckets.hint")))
      }

      indent {
        row {
          cell(bucketPanel).align(AlignX.FILL).resizableColumn()
        }
        row {
          cell(bucketFilterPanel).align(AlignX.FILL).resizableColumn()
        }
      }
    })
  }

  /**
   * Declared after the init block, so it is not yet set while init runs. nameField, accessKey and
   * secretKey come from the base customizer.
   */
  protected val basicFields: List<WrappedComponent<in T>> = listOf(
    nameField,
    isBucketSourceFromWorkspace,
    bucket,
    bucketFilter,
    bucketFilterComboBox,
    accessKey,
    secretKey
  )

  /**
   * The proxy panel's fields are appended after the basic ones.
   */
  override fun getDefaultFields(): List<WrappedComponent<in T>> = basicFields + proxyPanel.fields

  // A custom bucket list shows the bucket field; the workspace list shows the bucket filter instead.
  private fun changeBucketListCheckbox() {
    val isCustom = !isBucketSourceFromWorkspace.value
    bucketPanel.isVisible = isCustom
    bucketFilterPanel.isVisible = !isCustom
  }

  companion object {
    // Remembers whether the connection settings section was left expanded.
    private const val ADVANCED_SETTINGS_SHOW_ID = "com.jetbrains.bigdatatools.s3comp.connections.advanced.show"

    /**
     * Defaults to false, so the section starts collapsed until the user expands it once.
     */
    private fun isAdvancedSettingsShown(): Boolean {
      return PropertiesComponent.getInstance().getBoolean(ADVANCED_SETTINGS_SHOW_ID, false)
    }

    private fun setAdvancedSettingsShown(value: Boolean) {
      // Skips writing false when nothing true is stored, so collapsing never creates the key. Only
      // a true value is ever stored first.
      if (!value && !isAdvancedSettingsShown())
        return

      PropertiesComponent.getInstance().setValue(ADVANCED_SETTINGS_SHOW_ID, value)
    }
  }
}
