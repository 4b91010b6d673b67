// Stand-in for the IDE host, written from this project's calls.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.FeatureUsageData

class IntEventField(override val name: String) : EventField<Int>() {
  override val validationRule: List<String> get() = listOf("{regexp#integer}")
  override fun addData(fuData: FeatureUsageData, value: Int) {
    // Adds the value as text; IntelliJ's IntEventField adds it as an int.
    fuData.addData(name, value.toString())
  }
}

class StringEventField(override val name: String, private val allowedValues: List<String>) : EventField<String?>() {
  override val validationRule: List<String> get() = listOf("{enum:${allowedValues.joinToString("|")}}")
  override fun addData(fuData: FeatureUsageData, value: String?) {
    if (value != null) fuData.addData(name, value)
  }
}
