/*
 * Builds the settings form for a GCS connection: each field is bound to a property of the
 * connection data, and some carry validators tied to the UI disposable. The fields are created
 * once and then laid out into nested panels. The public-bucket checkbox turns the JSON key file
 * field on and off. A companion function checks bucket names against a set of naming rules.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.intellij.openapi.Disposable
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.jetbrains.bigdatatools.settings.CommonSettingsKeys
import com.jetbrains.bigdatatools.settings.defaultui.SettingsPanelCustomizer
import com.jetbrains.bigdatatools.settings.defaultui.withNotEmptyValidator
import com.jetbrains.bigdatatools.settings.defaultui.withValidator
import com.jetbrains.bigdatatools.settings.fields.BrowseTextField
import com.jetbrains.bigdatatools.settings.fields.CheckBoxField
import com.jetbrains.bigdatatools.settings.fields.StringNamedField
import com.jetbrains.bigdatatools.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.ui.EmptyCell
import com.jetbrains.bigdatatools.ui.MigPanel
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle.message
import java.io.File

class GCSSettingsCustomizer(connectionData: GCSConnectionData, uiDisposable: Disposable) :
  SettingsPanelCustomizer<GCSConnectionData>() {

  private val isPublic = CheckBoxField(GCSConnectionData::isPublic, HdfsSettingsConst.GCS_PUBLIC_BUCKET_KEY, connectionData)
  /**
   * The not-empty check is applied first, and the lambda then adds an existence check; it returns
   * null when the value is valid and an error message when it is not.
   */
  private val fileChooser = withValidator(BrowseTextField(GCSConnectionData::jsonLocation, HdfsSettingsConst.GCS_JSON_LOCATION,
    connectionData, message("gcs.connection.browse.title"),
    descriptor = FileChooserDescriptorFactory.createSingleFileDescriptor("json")).apply { setEmptyText(message("gcs.json.location.emptyText")) }
                                            .withNotEmptyValidator(uiDisposable),
                                          uiDisposable) {
    // java.io.File resolves a relative path against the process working directory.
    if (File(it).exists()) {
      null
    }
    else {
      message("gcs.connection.error.filenotexists")
    }
  }

  private val nameField = StringNamedField(GCSConnectionData::name, CommonSettingsKeys.NAME_KEY, connectionData).withNotEmptyValidator(uiDisposable)

  /**
   * The not-empty check is wrapped first, then the bucket naming rules in validateBucketName.
   */
  private val bucket = withValidator(
    StringNamedField(GCSConnectionData::bucketName,
                     HdfsSettingsConst.BUCKET_NAME_KEY, connectionData).withNotEmptyValidator(uiDisposable),
    uiDisposable,
    Companion::validateBucketName)

  private val baseDir = StringNamedField(GCSConnectionData::baseDir,
                                         HdfsSettingsConst.GCS_BASE_DIR_KEY, connectionData).apply {
    setEmptyText(message("gcs.base.dir.emptyText"))
  }

  /**
   * List order sets field order only; getDefaultComponent lays out the members directly.
   */
  override fun getDefaultFields(conn: GCSConnectionData): List<WrappedComponent<GCSConnectionData>> {
    return listOf(nameField, isPublic, fileChooser, bucket, baseDir)
  }


  /**
   * The fields argument is ignored; the layout uses the member fields, with the auth controls in a
   * nested panel.
   */
  override fun getDefaultComponent(fields: List<WrappedComponent<in GCSConnectionData>>, conn: GCSConnectionData): MigPanel {
    val fullPanel = MigPanel()
    fullPanel.row(nameField.labelComponent, nameField.component)
    fullPanel.row(bucket.labelComponent, bucket.component)

    val authPanel = MigPanel().apply {
      block(isPublic.component)
      row(fileChooser.labelComponent, fileChooser.component)
    }

    // An empty label cell puts the auth panel in the value column, so the checkbox and file
    // chooser line up as one indented group.
    fullPanel.row(EmptyCell(), authPanel)
    fullPanel.row(baseDir.labelComponent, baseDir.component)
    return fullPanel
  }

  /**
   * The first assignment matches the field to the loaded checkbox state, and the listener keeps it
   * matched after that; a public bucket disables the key file field.
   */
  init {
    fileChooser.textComponent.isEnabled = !isPublic.checkBoxField.isSelected
    isPublic.checkBoxField.addItemListener {
      fileChooser.textComponent.isEnabled = !isPublic.checkBoxField.isSelected
    }
  }

  companion object {

    /**
     * Returns null for a valid name, otherwise the message of the first rule that fails.
     */
    fun validateBucketName(it: String): String? {
      // Dot-separated names may be longer than plain ones
      if (it.contains('.')) {
        if (it.length !in 3..222) {
          return message("gcs.connection.error.bucket.validation1")
        }
      }
      else {
        if (it.length !in 3..63) {
          return message("gcs.connection.error.bucket.validation1")
        }
      }

      // Even within 222 characters, a name with a 70-character label between dots fails here.
      val allChunksShort = it.split('.').all { chunk -> chunk.length <= 63 }
      if (!allChunksShort) {
        return message("gcs.connection.error.bucket.validation1")
      }

      // Only lowercase letters, digits, '_', '-' and '.' pass, so "My_Bucket" is rejected.
      if (!it.matches(Regex("^[a-z\\d_.-]+$"))) {
        return message("gcs.connection.error.bucket.validation2")
      }

      // Checks the first and last characters: "-abc" and "abc." fail.
      if (!it.matches(Regex("^[a-z\\d].*[a-z\\d]$"))) {
        return message("gcs.connection.error.bucket.validation3")
      }

      if (it.matches(Regex("^([01]?[0-9]?[0-9]|2[0-4][0-9]|25[0-5])\\.([01]?[0-9]?[0-9]|2[0-4][0-9]|25[0-5])\\.([01]?[0-9]?[0-9]|2[0-4][0-9]|25[0-5])\\.([01]?[0-9]?[0-9]|2[0-4][0-9]|25[0-5])$"))) {
        return message("gcs.connection.error.bucket.validation4")
      }

      if (it.startsWith("goog")) {
        return message("gcs.connection.error.bucket.validation5")
      }

      // Matches anywhere in the name, with digits standing in for letters: "my-g0og1e-data"
      // matches through "g0og1e".
      if (Regex("g[o0]{1,3}g[l1][3e]").containsMatchIn(it)) {
        return message("gcs.connection.error.bucket.validation6")
      }

      return null
    }
  }
}
