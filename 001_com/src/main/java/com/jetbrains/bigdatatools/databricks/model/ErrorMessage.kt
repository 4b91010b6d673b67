package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

/**
 * Description of error message.
 */
data class ErrorMessage(
  @Json(name = "error_code")
  val errorCode: String = "",

  val message: String = "")
