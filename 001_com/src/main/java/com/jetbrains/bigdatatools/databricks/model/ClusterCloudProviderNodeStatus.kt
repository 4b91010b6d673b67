/*
 * Reasons a node type may be unavailable, as listed in ClusterCloudProviderNodeInfo.status.
 */
package com.jetbrains.bigdatatools.databricks.model

enum class ClusterCloudProviderNodeStatus {
  NotEnabledOnSubscription,
  NotAvailableInRegion,
}
