/*
 * Singleton KMutableProperty1 for HdfsJavaConnectionData.useKerberosTicketCache, whose getter
 * descriptor Z marks a primitive boolean; get returns it boxed.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import kotlin.jvm.internal.MutablePropertyReference1Impl
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsJavaConnectionData

internal object UseKerberosTicketCacheProperty : MutablePropertyReference1Impl(HdfsJavaConnectionData::class.java, "useKerberosTicketCache", "getUseKerberosTicketCache()Z", 0) {
  override fun get(receiver: Any?): Any? {
    return (receiver as HdfsJavaConnectionData).useKerberosTicketCache
  }

  /**
   * Cast to non-null Boolean, so null or a non-boolean value throws.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as HdfsJavaConnectionData).useKerberosTicketCache = value as Boolean
  }
}
