/*
 * Singleton KMutableProperty1 for HdfsJavaConnectionData.kerberosPrincipal; both accessors cast
 * the receiver, so any other receiver type throws ClassCastException.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import kotlin.jvm.internal.MutablePropertyReference1Impl
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsJavaConnectionData

internal object KerberosPrincipalProperty : MutablePropertyReference1Impl(HdfsJavaConnectionData::class.java, "kerberosPrincipal", "getKerberosPrincipal()Ljava/lang/String;", 0) {
  override fun get(receiver: Any?): Any? {
    return (receiver as HdfsJavaConnectionData).kerberosPrincipal
  }

  /**
   * Nullable String cast: null is kept, while a value of another type throws.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as HdfsJavaConnectionData).kerberosPrincipal = value as String?
  }
}
