/*
 * Returns the bound reference to the connection data's address property.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import org.jetbrains.hdfsplugin.hdfs.settings.HdfsJavaConnectionData

internal val AddressProperty
  get() = HdfsJavaConnectionData::address
