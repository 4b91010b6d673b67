/*
 * Holds a single string id taken from a response.
 */
package com.jetbrains.bigdatatools.databricks.client

internal data class IdResult(
  val id: String
)
