/*
 * Summarizes another model's task list as one Metric row per field of TaskMetrics.fieldsMap,
 * giving the minimum, quartiles and maximum across tasks. The summary is recomputed whenever the
 * source model reports a change or an error. Tasks without taskMetrics are skipped.
 */
package com.jetbrains.spark.monitoring.models

import com.jetbrains.bigdatatools.common.monitoring.data.listener.DataModelListener
import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.spark.monitoring.data.Metric
import com.jetbrains.spark.monitoring.data.TaskData
import com.jetbrains.spark.monitoring.data.TaskMetrics

class TaskSummaryModel(private val tasksModel: ObjectDataModel<TaskData>) : ObjectDataModel<Metric>(Metric::class), DataModelListener {
  init {
    update()
    tasksModel.addListener(this)
  }

  private fun update() {
    if (tasksModel.data != null && tasksModel.data?.isEmpty() != true) {
      // One bucket per field, kept in fieldsMap order, so idx below matches its bucket.
      val metrics = TaskMetrics.fieldsMap.map { it.first to ArrayList<Long>(tasksModel.data?.size ?: 0) }
      for (taskInfo in tasksModel.data ?: emptyList()) {
        taskInfo.taskMetrics ?: continue
        for ((idx, p) in TaskMetrics.fieldsMap.withIndex()) {
          metrics[idx].second.add(p.second(taskInfo.taskMetrics))
        }
      }

      metrics.forEach { it.second.sort() }

      // Min, quartiles and max taken from the sorted values
      val newMetrics = metrics.map { p ->
        when (p.second.isEmpty()) {
          // Every task lacked taskMetrics, so this row is all zeros.
          true -> Metric(p.first, 0, 0, 0, 0, 0)
          else -> Metric(p.first,
                         p.second[0].toLong(),
                         p.second[(p.second.size * 0.25).toInt()].toLong(),
                         p.second[(p.second.size * 0.50).toInt()].toLong(),
                         p.second[(p.second.size * 0.75).toInt()].toLong(),
                         p.second.last().toLong())

        }
      }

      setData(newMetrics)
    }
    else {
      // A null or empty source clears the summary.
      setData(emptyList())
    }
  }

  override fun onChanged() {
    update()
  }

  override fun onError(msg: String, e: Throwable?) {
    update()
  }
}
