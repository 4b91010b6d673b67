/*
 * Holds a termination code, a TerminationType and string parameters; built with no arguments, it
 * gets code UNEXPECTED_LAUNCH_FAILURE alongside type SUCCESS.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class TerminationReason(
  @Json(name = "code")
  val code: String = "UNEXPECTED_LAUNCH_FAILURE",
  @Json(name = "type")
  val type: TerminationType = TerminationType.SUCCESS,
  @Json(name = "parameters")
  val parameters: Map<String, String> = emptyMap()
)
