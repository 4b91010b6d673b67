/*
 * Builds the shared fields at construction time. The name and URI fields are bound to the
 * connection data and must not be empty, and their validators are tied to the given disposable.
 */
package com.jetbrains.bigdatatools.common.monitoring

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.connection.tunnel.model.TunnelableData
import com.jetbrains.bigdatatools.common.connection.tunnel.ui.SshTunnelComponent
import com.jetbrains.bigdatatools.common.settings.CommonSettingsKeys
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.defaultui.SettingsPanelCustomizer
import com.jetbrains.bigdatatools.common.settings.fields.StringNamedField
import com.jetbrains.bigdatatools.common.settings.fields.WrappedTextComponent
import com.jetbrains.bigdatatools.common.settings.withNotEmptyValidator

/**
 * The settings page of a connection to a server reached by URL, possibly through an SSH tunnel: the name, URL and
 * tunnel fields that subclasses place.
 */
abstract class TunnableSettingsCustomizer<D>(connectionData: D, project: Project, disposable: Disposable) : SettingsPanelCustomizer<D>()
  where D : ConnectionData, D : TunnelableData {
  protected val nameField: WrappedTextComponent<ConnectionData, String> =
    StringNamedField(ConnectionData::name, CommonSettingsKeys.NAME_KEY, connectionData).withNotEmptyValidator(disposable)

  /**
   * With the tunnel on, this is the address of the server behind the tunnel, not of the tunnel
   * itself.
   */
  protected val url: WrappedTextComponent<ConnectionData, String> =
    StringNamedField(ConnectionData::uri, CommonSettingsKeys.URL_KEY, connectionData).withNotEmptyValidator(disposable)

  /**
   * No HostAndPortProvider is passed, so URL edits do not run the tunnel validator again.
   */
  protected val tunnelField: SshTunnelComponent<D> = SshTunnelComponent(project, disposable, connectionData, null)
}
