package com.jetbrains.bigdatatools.common.monitoring.data.model

import kotlin.reflect.KClass
import kotlin.reflect.full.memberProperties

/**
 * A list of remote items of one class. The id of an item is its "id" property (or its text when it has none).
 */
open class ObjectDataModel<T : Any>(val forClass: KClass<T>) : DataModel<List<T>>() {
  val filters: FilterModel = FilterModel()

  val entries: List<T>
    get() = data ?: emptyList()

  private val idProperty by lazy { forClass.memberProperties.firstOrNull { it.name == "id" } }

  open fun getId(item: T): String = idProperty?.get(item)?.toString() ?: item.toString()

  fun getSize(): Int = entries.size

  operator fun get(index: Int): T = entries[index]
}
