/*
 * Presents one PoolInfo as a pools-table row, its cells read from the wrapped record and its usage
 * stats.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.jetbrains.bigdatatools.common.monitoring.data.model.RemoteInfo

/**
 * A row of the pools table; toString is its name in the cluster dialog's pool list.
 */
data class PoolsInfoPresentable(val info: PoolInfo) : RemoteInfo {
  /**
   * The instance pool id, which DatabricksDataManager.getPool matches against.
   */
  val id: String get() = info.instancePoolId
  val name: String get() = info.instancePoolName
  val instanceType: String get() = info.nodeTypeId
  val minIdle: Int get() = info.minIdleInstances
  val maxCapacity: Int? get() = info.maxCapacity
  /**
   * Idle and used instance counts come from the pool's stats object.
   */
  val idleInstances: Int get() = info.stats.idle_count
  val usedInstances: Int get() = info.stats.used_count

  override fun toString(): String = name

  companion object {
    /**
     * Column order of the pools table; id is not a column.
     */
    val renderableColumns = listOf(PoolsInfoPresentable::name, PoolsInfoPresentable::instanceType, PoolsInfoPresentable::minIdle,
                                   PoolsInfoPresentable::maxCapacity, PoolsInfoPresentable::idleInstances,
                                   PoolsInfoPresentable::usedInstances)
  }
}
