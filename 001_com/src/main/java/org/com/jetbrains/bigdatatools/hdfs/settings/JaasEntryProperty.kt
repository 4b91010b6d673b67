/*
 * Singleton KMutableProperty1 for HdfsJavaConnectionData.kerberosJaasEntry; each accessor casts
 * its receiver, so a receiver of another type throws ClassCastException.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import kotlin.jvm.internal.MutablePropertyReference1Impl
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsJavaConnectionData

internal object JaasEntryProperty : MutablePropertyReference1Impl(HdfsJavaConnectionData::class.java, "kerberosJaasEntry", "getKerberosJaasEntry()Ljava/lang/String;", 0) {
  override fun get(receiver: Any?): Any? {
    return (receiver as HdfsJavaConnectionData).kerberosJaasEntry
  }

  /**
   * Nullable cast, so null is stored as is; a non-string value throws.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as HdfsJavaConnectionData).kerberosJaasEntry = value as String?
  }
}
