/*
 * Lists the four values TerminationReason.type can hold, SUCCESS being its default.
 */
package com.jetbrains.bigdatatools.databricks.model

enum class TerminationType {
  SUCCESS,
  CLIENT_ERROR,
  SERVICE_FAULT,
  CLOUD_FAILURE
}
