/*
 * Builds the Dataproc connection settings page from field wrappers bound to properties of the
 * connection data. Name, region and the shared gcloud components make up the main panel, and the
 * optional endpoint goes in the additional panel. Each field object is created once here, then
 * both returned from a field list and placed as a row by the panel builders.
 */
package com.jetbrains.bigdatatools.dataproc.settings

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.bigdatatools.common.settings.CommonSettingsKeys.NAME_KEY
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.defaultui.SettingsPanelCustomizer
import com.jetbrains.bigdatatools.common.settings.fields.StringNamedField
import com.jetbrains.bigdatatools.common.settings.fields.StringNonRequiredField
import com.jetbrains.bigdatatools.common.settings.fields.WrappedComponent
import com.jetbrains.bigdatatools.common.settings.withNotEmptyValidator
import com.jetbrains.bigdatatools.common.ui.nameRow
import com.jetbrains.bigdatatools.common.ui.row
import com.jetbrains.bigdatatools.dataproc.util.DataprocMessagesBundle
import com.jetbrains.bigdatatools.gcloud.GCloudUiSettings
import javax.swing.JComponent

/**
 * The Dataproc connection page: name, region, the gcloud authentication and project, and the service endpoint.
 */
class DataprocSettingsCustomizer(project: Project, connectionData: DataprocConnectionData, uiDisposable: Disposable)
  : SettingsPanelCustomizer<DataprocConnectionData>() {
  /**
   * The authentication type, project and credential file components, tied to the page's disposable
   * and reused by getDefaultFields and createUi.
   */
  private val gCloudUiComponents = GCloudUiSettings(connectionData, project, uiDisposable, true)

  /**
   * Name may not be empty; the validator is tied to the page's disposable.
   */
  private val nameField = StringNamedField(DataprocConnectionData::name, NAME_KEY, connectionData).withNotEmptyValidator(uiDisposable)

  /**
   * Region may not be empty either, even though the connection data starts it at us-central1.
   */
  private val regionField = StringNamedField(DataprocConnectionData::region, REGION_KEY, connectionData).withNotEmptyValidator(uiDisposable)

  /**
   * Optional, so it has no validator; the bundle's placeholder text is shown while it is empty.
   */
  private val endpointField = StringNonRequiredField(DataprocConnectionData::endpoint, ENDPOINT_KEY, connectionData).apply {
    emptyText = DataprocMessagesBundle.message("settings.endpoint.empty")
  }

  /**
   * Name and region come first, then the three gcloud components, in the same order as the rows
   * getDefaultComponent lays out.
   */
  override fun getDefaultFields(): List<WrappedComponent<in DataprocConnectionData>> =
    listOf(nameField, regionField, gCloudUiComponents.authTypeChooser, gCloudUiComponents.googleProject,
           gCloudUiComponents.credentialFileChooser)

  override fun getAdditionalFields(): List<WrappedComponent<in DataprocConnectionData>> = listOf(endpointField)

  /**
   * The fields argument is not read: rows come from the fields held by this object, so showing a
   * new main field means adding it here as well as to getDefaultFields.
   */
  override fun getDefaultComponent(fields: List<WrappedComponent<in DataprocConnectionData>>, conn: DataprocConnectionData): JComponent =
    panel {
      nameRow(nameField)
      row(regionField)
      gCloudUiComponents.createUi(this)
    }

  override fun getAdditionalComponent(conn: DataprocConnectionData): JComponent = panel {
    row(endpointField)
  }

  /**
   * Modification keys for the region and endpoint fields, labelled from the message bundle.
   */
  companion object {
    val REGION_KEY = ModificationKey(DataprocMessagesBundle.message("settings.region"))
    val ENDPOINT_KEY = ModificationKey(DataprocMessagesBundle.message("settings.endpoint"))
  }
}
