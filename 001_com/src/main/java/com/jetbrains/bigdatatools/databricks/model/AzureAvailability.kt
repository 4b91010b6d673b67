/*
 * Azure availability choices, each constant name ending in _AZURE.
 */
package com.jetbrains.bigdatatools.databricks.model

enum class AzureAvailability {
  SPOT_AZURE, ON_DEMAND_AZURE, SPOT_WITH_FALLBACK_AZURE
}
