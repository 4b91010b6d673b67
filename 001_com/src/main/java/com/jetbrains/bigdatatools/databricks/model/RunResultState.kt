/*
 * Lists the final outcomes of a run: success, failure, timeout or cancellation.
 */
package com.jetbrains.bigdatatools.databricks.model

enum class RunResultState {
  SUCCESS,
  FAILED,
  TIMEDOUT,
  CANCELED
}
