package com.jetbrains.bigdatatools.common.monitoring.data.model

import kotlin.reflect.KProperty1

/**
 * Name/value pairs of one remote item, shown as a two-column list.
 */
open class FieldsDataModel(private val renderableColumns: List<KProperty1<RemoteInfo, *>>? = null) : DataModel<List<Pair<String, Any?>>>() {
  val size: Int
    get() = data?.size ?: 0

  operator fun get(name: String): Any? = data?.firstOrNull { it.first == name }?.second

  fun getRenderableColumns(): List<KProperty1<RemoteInfo, *>>? = renderableColumns
}
