/*
 * Singleton KMutableProperty1 for HdfsJavaConnectionData.rootPath; get and set cast the receiver,
 * so a different type throws ClassCastException.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import kotlin.jvm.internal.MutablePropertyReference1Impl
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsJavaConnectionData

internal object RootPathProperty : MutablePropertyReference1Impl(HdfsJavaConnectionData::class.java, "rootPath", "getRootPath()Ljava/lang/String;", 0) {
  override fun get(receiver: Any?): Any? {
    return (receiver as HdfsJavaConnectionData).rootPath
  }

  /**
   * Non-null String cast, so storing null throws.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as HdfsJavaConnectionData).rootPath = value as String
  }
}
