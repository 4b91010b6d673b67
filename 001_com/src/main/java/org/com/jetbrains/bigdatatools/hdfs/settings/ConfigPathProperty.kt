/*
 * Returns the bound reference to the connection data's configsPath property.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import org.jetbrains.hdfsplugin.hdfs.settings.HdfsJavaConnectionData

internal val ConfigPathProperty
  get() = HdfsJavaConnectionData::configsPath
