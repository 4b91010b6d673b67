/*
 * A fixed connection group with the cluster icon and a localized name. GROUP_ID lets other groups
 * name it as their parentGroupId with a constant string.
 */
package com.jetbrains.bigdatatools.common.settings.connections

import com.intellij.icons.AllIcons
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class DataProcessingPlatformConnectionGroup : ConnectionGroup(GROUP_ID,
                                                              MessagesBundle.message("connection.group.name.data.processing.platforms"),
                                                              AllIcons.Nodes.Cluster) {
  companion object {
    const val GROUP_ID: String = "DataProcessingPlatforms"
  }
}
