/*
 * Singleton KMutableProperty1 for HdfsJavaConnectionData.operationTimeout; both accessors cast the
 * receiver, so any other type throws ClassCastException.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import kotlin.jvm.internal.MutablePropertyReference1Impl
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsJavaConnectionData

internal object OperationTimeoutProperty : MutablePropertyReference1Impl(HdfsJavaConnectionData::class.java, "operationTimeout", "getOperationTimeout()Ljava/lang/String;", 0) {
  override fun get(receiver: Any?): Any? {
    return (receiver as HdfsJavaConnectionData).operationTimeout
  }

  /**
   * Nullable String cast; the timeout is kept as text, so no numeric check happens here.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as HdfsJavaConnectionData).operationTimeout = value as String?
  }
}
