/*
 * Names the two sources for a connection's Hadoop properties; the id is what
 * HdfsJavaConnectionData stores in authenticationType.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.jetbrains.bigdatatools.common.settings.components.RenderableEntity
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

enum class HdfsPropertySource(override val id: String, override val title: String) : RenderableEntity {
  EXPLICIT_ADDRESS("Explicit uri", HdfsMessagesBundle.message("hdfs.property.source.explicit")),
  CONFIG_DIRECTORY_AUTH("Configuration files directory", HdfsMessagesBundle.message("hdfs.property.source.directory"));

  companion object {
    /**
     * An unknown or stale id falls back to EXPLICIT_ADDRESS instead of failing.
     */
    fun getById(id: String): HdfsPropertySource = values().find { it.id == id } ?: EXPLICIT_ADDRESS
  }
}
