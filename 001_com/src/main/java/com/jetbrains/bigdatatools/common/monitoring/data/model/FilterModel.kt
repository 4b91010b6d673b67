package com.jetbrains.bigdatatools.common.monitoring.data.model

/**
 * The filters the client passes to the server when it loads a model (a limit, states, dates). Changes made between
 * beginBatch and endBatch reach the listeners once.
 */
class FilterModel {
  private val filters = LinkedHashMap<String, Any?>()
  private val listeners = mutableListOf<() -> Unit>()
  private var batchDepth = 0
  private var changedInBatch = false

  fun getFilter(key: String): Any? = synchronized(filters) { filters[key] }

  fun getFilters(): Map<String, Any?> = synchronized(filters) { LinkedHashMap(filters) }

  fun setFilter(filter: DataModelFilter) {
    val changed = synchronized(filters) {
      if (filter.value == null) filters.remove(filter.key) != null
      else filters.put(filter.key, filter.value) != filter.value
    }
    if (changed) fireChanged()
  }

  fun removeFilter(key: String) {
    val changed = synchronized(filters) { filters.remove(key) != null }
    if (changed) fireChanged()
  }

  fun addListener(listener: () -> Unit) {
    listeners += listener
  }

  fun beginBatch() {
    batchDepth++
  }

  fun endBatch() {
    batchDepth--
    if (batchDepth == 0 && changedInBatch) {
      changedInBatch = false
      listeners.forEach { it() }
    }
  }

  private fun fireChanged() {
    if (batchDepth > 0) changedInBatch = true
    else listeners.forEach { it() }
  }
}
