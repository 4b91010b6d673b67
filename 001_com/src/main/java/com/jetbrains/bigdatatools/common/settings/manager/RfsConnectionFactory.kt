/*
 * Extension point that builds a connection from a group id, name, optional SSH config, URL and
 * extra data. The companion asks each registered factory in turn and returns the first non-null
 * result, or null when none accepts.
 */
package com.jetbrains.bigdatatools.common.settings.manager

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData

interface RfsConnectionFactory {
  fun create(groupId: String, project: Project?, name: String, sshConfig: String?, url: String,
             additionalData: Map<String, String>): ConnectionData?

  companion object {
    private val EP_NAME = ExtensionPointName.create<RfsConnectionFactory>("com.intellij.bigdatatools.rfsConnectionFactory")

    fun create(groupId: String, project: Project?, name: String, sshConfig: String?, url: String,
               additionalData: Map<String, String>): ConnectionData? =
      EP_NAME.extensionList.firstNotNullOfOrNull { it.create(groupId, project, name, sshConfig, url, additionalData) }
  }
}
