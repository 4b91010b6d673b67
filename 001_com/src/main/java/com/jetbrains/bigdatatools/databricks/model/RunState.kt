/*
 * Holds a run's lifecycle and result states, both nullable, plus a message that defaults to empty.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

class RunState(
  @Json(name = "life_cycle_state")
  val life_cycle_state: RunLifeCycleState? = null,
  @Json(name = "result_state")
  val result_state: RunResultState? = null,
  @Json(name = "state_message")
  val state_message: String = "",
)
