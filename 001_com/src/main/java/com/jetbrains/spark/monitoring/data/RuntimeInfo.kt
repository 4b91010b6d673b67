/*
 * Holds an application's Java and Scala versions and its Java home, and lists all three as
 * columns.
 */
package com.jetbrains.spark.monitoring.data

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import kotlin.reflect.KProperty1

data class RuntimeInfo(val javaVersion: String = "", val javaHome: String = "", val scalaVersion: String = "") : RemoteInfo {
  companion object {
    val renderableColumns: List<KProperty1<RuntimeInfo, *>> = listOf(RuntimeInfo::javaVersion, RuntimeInfo::javaHome, RuntimeInfo::scalaVersion)
  }
}
