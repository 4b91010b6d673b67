/*
 * Enumerates the six lifecycle states a run can be in.
 */
package com.jetbrains.bigdatatools.databricks.model

enum class RunLifeCycleState {
  PENDING,
  RUNNING,
  TERMINATING,
  TERMINATED,
  SKIPPED,
  INTERNAL_ERROR
}
