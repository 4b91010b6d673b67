/*
 * Describes the environment of one Spark application: Java and Scala runtime, several property
 * groups, classpath entries and resource profiles. Every field has a default, so the class also
 * has a no-argument constructor, and a group that is not supplied stays an empty list.
 */
package com.jetbrains.spark.monitoring.data

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import kotlin.reflect.KProperty1

data class ApplicationEnvironmentInfo(val runtime: RuntimeInfo = RuntimeInfo(),
                                      val sparkProperties: List<List<String>> = emptyList(),
                                      val hadoopProperties: List<List<String>> = emptyList(),
                                      val systemProperties: List<List<String>> = emptyList(),
                                      val metricsProperties: List<List<String>> = emptyList(),
                                      val classpathEntries: List<List<String>> = emptyList(),
                                      val resourceProfiles: List<ResourceProfileInfo> = emptyList()) : RemoteInfo {
  /**
   * The runtime and resourceProfiles fields are left out here because only fields of type
   * List<List<String>> fit this list's element type.
   */
  companion object {
    /**
     * The groups of the environment page, each a list of name/value pairs.
     */
    val renderableColumns: List<KProperty1<ApplicationEnvironmentInfo, List<List<String>>>> = listOf(
      ApplicationEnvironmentInfo::sparkProperties,
      ApplicationEnvironmentInfo::hadoopProperties,
      ApplicationEnvironmentInfo::systemProperties,
      ApplicationEnvironmentInfo::metricsProperties,
      ApplicationEnvironmentInfo::classpathEntries,
    )
  }
}
