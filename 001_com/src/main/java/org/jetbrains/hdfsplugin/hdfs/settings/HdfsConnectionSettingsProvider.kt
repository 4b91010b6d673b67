/*
 * Supplies the HDFS connection group to the settings framework and defines `use`, which runs a
 * block on a Disposable and disposes it afterward, even when the block throws.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionSettingProvider

inline fun <D : Disposable, T> D.use(block: (D) -> T): T {
  return try {
    block(this)
  }
  finally {
    Disposer.dispose(this)
  }
}

class HdfsConnectionSettingsProvider : ConnectionSettingProvider {
  override fun createConnectionGroups(): List<ConnectionGroup> = listOf(HdfsJavaConnectionGroup())
}
