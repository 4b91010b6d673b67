// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.updateSettings.impl.pluginsAdvertisement

import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages

/** The stand-in host has no plug-in marketplace: it says so and installs nothing, so [onSuccess] never runs. */
fun installAndEnable(project: Project?, pluginIds: Set<PluginId>, showDialog: Boolean, onSuccess: () -> Unit) {
  Messages.showInfoMessage(project, "This host cannot install plug-ins: ${pluginIds.joinToString { it.idString }}", "Install Plug-in")
}
