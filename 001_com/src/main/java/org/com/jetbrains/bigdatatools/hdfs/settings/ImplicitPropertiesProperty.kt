/*
 * Singleton KMutableProperty1 for HdfsJavaConnectionData.properties; get and set cast the
 * receiver, so another type throws ClassCastException.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import kotlin.jvm.internal.MutablePropertyReference1Impl
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsJavaConnectionData

internal object ImplicitPropertiesProperty : MutablePropertyReference1Impl(HdfsJavaConnectionData::class.java, "properties", "getProperties()Ljava/lang/String;", 0) {
  override fun get(receiver: Any?): Any? {
    return (receiver as HdfsJavaConnectionData).properties
  }

  /**
   * Non-null String cast: storing null throws, unlike the nullable kerberos fields.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as HdfsJavaConnectionData).properties = value as String
  }
}
