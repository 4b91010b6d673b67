/*
 * Singleton KMutableProperty1 for ConnectionData.name, so it accepts any ConnectionData receiver,
 * not only the HDFS type.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object NameProperty : MutablePropertyReference1Impl(ConnectionData::class.java, "name", "getName()Ljava/lang/String;", 0) {
  override fun get(receiver: Any?): Any? {
    return (receiver as ConnectionData).name
  }

  /**
   * Non-null String cast: a null name throws.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as ConnectionData).name = value as String
  }
}
