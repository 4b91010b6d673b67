/*
 * Cluster lifecycle states, grouped by two flags into running-side and stopped states.
 */
package com.jetbrains.bigdatatools.databricks.model

enum class ClusterState {
  PENDING,
  RUNNING,
  RESTARTING,
  RESIZING,
  TERMINATING,
  TERMINATED,
  ERROR,
  UNKNOWN;

  /**
   * Builds a new set on each call; TERMINATING still counts as running.
   */
  val isRun: Boolean
    get() = setOf(PENDING,
                  RUNNING,
                  RESTARTING,
                  RESIZING,
                  TERMINATING).contains(this)

  /**
   * UNKNOWN is in neither set, so isRun and isStop are both false for it.
   */
  val isStop: Boolean
    get() = setOf(TERMINATED,
                  ERROR).contains(this)
}
