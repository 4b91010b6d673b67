/*
 * Mirrors only those entries of a source model whose id is in ids. Construction subscribes to the
 * source and filters once. Each source change refilters and notifies this model's listeners,
 * source errors become this model's error, and dispose unsubscribes from the source.
 */
package com.jetbrains.spark.monitoring.models

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.monitoring.data.listener.DataModelListener
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo
import kotlin.reflect.KClass

class FilteredDataModel<T : RemoteInfo>(private val ids: List<String>,
                                        private val sourceModel: ObjectDataModel<T>,
                                        forClass: KClass<T>) : ObjectDataModel<T>(forClass), DataModelListener, Disposable {
  init {
    sourceModel.addListener(this)
    onChanged()
  }

  override fun beforeChanged() = listeners.forEach { it.beforeChanged() }

  override fun onChanged() {
    // Source order is kept: with ids ["1","3"] and source entries 1, 2, 3, entries 1 and 3 remain.
    val filteredData = sourceModel.entries.filter { ids.contains(getId(it)) }
    setData(filteredData)
    listeners.forEach { it.onChanged() }
  }

  override fun onError(msg: String, e: Throwable?) = setError(msg, e)

  override fun dispose() = sourceModel.removeListener(this)
}
