/*
 * Usage-statistics field that logs a list of enum values as strings; one transform serves both
 * recording and the allowed-value rule, keeping them in step.
 */
package com.jetbrains.bigdatatools.common.rfs.statistics

import com.intellij.internal.statistic.eventLog.FeatureUsageData
import com.intellij.internal.statistic.eventLog.events.ListEventField

data class EnumListEventField<T : Enum<*>>(override val name: String,
                                           private val enumClass: Class<T>,
                                           private val transform: (T) -> String) : ListEventField<T>() {
  override fun addData(fuData: FeatureUsageData, value: List<T>) {
    fuData.addData(name, value.map(transform))
  }

  /**
   * Lists every constant of enumClass through transform, e.g. "{enum:A|B}".
   */
  override val validationRule: List<String>
    get() = listOf("{enum:${enumClass.enumConstants.joinToString(separator = "|", transform = transform)}}")
}
