/*
 * Singleton KMutableProperty1 for HdfsJavaConnectionData.kerberosKeytabPath; each accessor casts
 * its receiver, so another receiver type throws ClassCastException.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import kotlin.jvm.internal.MutablePropertyReference1Impl
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsJavaConnectionData

internal object KeytabProperty : MutablePropertyReference1Impl(HdfsJavaConnectionData::class.java, "kerberosKeytabPath", "getKerberosKeytabPath()Ljava/lang/String;", 0) {
  override fun get(receiver: Any?): Any? {
    return (receiver as HdfsJavaConnectionData).kerberosKeytabPath
  }

  /**
   * Nullable String cast: null is stored as is, and a non-string value throws.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as HdfsJavaConnectionData).kerberosKeytabPath = value as String?
  }
}
