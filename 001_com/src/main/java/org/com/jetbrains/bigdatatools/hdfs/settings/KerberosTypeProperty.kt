/*
 * Singleton KMutableProperty1 for HdfsJavaConnectionData.kerberosType; get and set cast the
 * receiver, so a different type throws ClassCastException.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import kotlin.jvm.internal.MutablePropertyReference1Impl
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsJavaConnectionData

internal object KerberosTypeProperty : MutablePropertyReference1Impl(HdfsJavaConnectionData::class.java, "kerberosType", "getKerberosType()Ljava/lang/String;", 0) {
  override fun get(receiver: Any?): Any? {
    return (receiver as HdfsJavaConnectionData).kerberosType
  }

  /**
   * Nullable cast, so null is stored unchanged; a non-string value throws.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as HdfsJavaConnectionData).kerberosType = value as String?
  }
}
