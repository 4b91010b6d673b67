package com.jetbrains.spark.monitoring.data

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import kotlin.reflect.KProperty1

/**
 * One task metric over the tasks of a stage: minimum, quartiles and maximum.
 */
data class Metric(val name: String, val min: Long, val q25: Long, val median: Long, val q75: Long, val max: Long) : RemoteInfo {
  val id: String
    get() = name

  companion object {
    val renderableColumns: List<KProperty1<Metric, *>> = listOf(Metric::name, Metric::min, Metric::q25, Metric::median, Metric::q75, Metric::max)
  }
}
