/*
 * Lists four tool categories: configuration, local logs, server stacks, server metrics.
 */
package com.jetbrains.hadoop.monitoring.settings

enum class ToolCategory() {
  Configuration,
  LocalLogs,
  ServerStacks,
  ServerMetrics
}
