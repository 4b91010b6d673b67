/*
 * Builder that reads the enum class from the reified type argument, so callers write
 * EventFields.EnumList<T>(name) without passing a Class.
 */
@file:JvmName("EnumListEventFieldKt")

package com.jetbrains.bigdatatools.common.rfs.statistics

import com.intellij.internal.statistic.eventLog.events.EventFields
import org.jetbrains.annotations.NonNls

inline fun <reified T : Enum<*>> EventFields.EnumList(@NonNls name: String, noinline transform: (T) -> String = defaultEnumTransform) : EnumListEventField<T> {
  return EnumListEventField(name, T::class.java, transform)
}
