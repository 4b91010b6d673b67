// Stand-in for the IDE host, written from this project's calls.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.FeatureUsageData

/** A named field of a usage event. */
abstract class EventField<T> {
  abstract val name: String
  abstract val validationRule: List<String>
  abstract fun addData(fuData: FeatureUsageData, value: T)
}

abstract class ListEventField<T> : EventField<List<T>>()

class BooleanEventField(override val name: String) : EventField<Boolean>() {
  override val validationRule: List<String> get() = listOf("{enum#boolean}")
  override fun addData(fuData: FeatureUsageData, value: Boolean) {
    fuData.addData(name, value)
  }
}

class EnumEventField<T : Enum<*>>(override val name: String, private val enumClass: Class<T>, private val transform: (T) -> String) :
  EventField<T?>() {
  override val validationRule: List<String>
    get() = listOf("{enum:${enumClass.enumConstants.joinToString("|", transform = transform)}}")

  /** A null value leaves the field out. */
  override fun addData(fuData: FeatureUsageData, value: T?) {
    if (value != null) fuData.addData(name, transform(value))
  }
}

object EventFields {
  @JvmField
  val defaultEnumTransform: (Any) -> String = { it.toString() }

  @JvmField
  val Enabled = BooleanEventField("enabled")

  @JvmStatic
  fun Boolean(name: String) = BooleanEventField(name)

  inline fun <reified T : Enum<*>> Enum(name: String, noinline transform: (T) -> String = defaultEnumTransform): EnumEventField<T> =
    EnumEventField(name, T::class.java, transform)
}
