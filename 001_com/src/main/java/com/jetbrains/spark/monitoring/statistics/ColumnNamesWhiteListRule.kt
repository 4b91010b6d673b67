/*
 * Validates column names sent in statistics events: a name is accepted only if it is among the
 * renderable column names of the listed data classes. The set of names is filled once when the
 * rule is created and after that is only read by doValidate. The statistics framework routes
 * values to this rule by its rule id.
 */
package com.jetbrains.spark.monitoring.statistics

import com.intellij.internal.statistic.eventLog.validator.ValidationResultType
import com.intellij.internal.statistic.eventLog.validator.rules.EventContext
import com.intellij.internal.statistic.eventLog.validator.rules.impl.CustomWhiteListRule
import com.jetbrains.spark.monitoring.data.ApplicationEnvironmentInfo
import com.jetbrains.spark.monitoring.data.ExecutorSummary
import com.jetbrains.spark.monitoring.data.JobData
import com.jetbrains.spark.monitoring.data.Metric
import com.jetbrains.spark.monitoring.data.PresentableApplicationInfo
import com.jetbrains.spark.monitoring.data.RDDStorageInfo
import com.jetbrains.spark.monitoring.data.RuntimeInfo
import com.jetbrains.spark.monitoring.data.SqlInfo
import com.jetbrains.spark.monitoring.data.StageData
import com.jetbrains.spark.monitoring.data.TaskData
import com.jetbrains.spark.monitoring.data.TaskMetricDistributions
import com.jetbrains.spark.monitoring.data.VersionInfo

open class ColumnNamesWhiteListRule : CustomWhiteListRule() {

  /**
   * Holds the names collected in init; names shared by several classes are kept once.
   */
  private val acceptableColumns = HashSet<String>()

  /**
   * Only the rule id spark_monitoring_column_name is handled; a null id gets false.
   */
  final override fun acceptRuleId(ruleId: String?): Boolean {
    return "spark_monitoring_column_name" == ruleId
  }

  /**
   * Matching is exact and case-sensitive: any string not found in the set is rejected.
   */
  final override fun doValidate(data: String, context: EventContext): ValidationResultType {
    return if (acceptableColumns.contains(data)) ValidationResultType.ACCEPTED else ValidationResultType.REJECTED
  }

  /**
   * Runs after the property initializer above, which is declared first, so the set exists before
   * it is filled.
   */
  init {
    acceptableColumns.addAll(PresentableApplicationInfo.renderableColumns.map { it.name })
    acceptableColumns.addAll(ApplicationEnvironmentInfo.renderableColumns.map { it.name })
    acceptableColumns.addAll(TaskMetricDistributions.renderableColumns.map { it.name })
    acceptableColumns.addAll(ExecutorSummary.renderableColumns.map { it.name })
    acceptableColumns.addAll(JobData.renderableColumns.map { it.name })
    acceptableColumns.addAll(Metric.renderableColumns.map { it.name })
    acceptableColumns.addAll(RuntimeInfo.renderableColumns.map { it.name })
    acceptableColumns.addAll(VersionInfo.renderableColumns.map { it.name })
    acceptableColumns.addAll(SqlInfo.renderableColumns.map { it.name })
    acceptableColumns.addAll(StageData.renderableColumns.map { it.name })
    acceptableColumns.addAll(RDDStorageInfo.renderableColumns.map { it.name })
    acceptableColumns.addAll(TaskData.renderableColumns.map { it.name })
  }
}
