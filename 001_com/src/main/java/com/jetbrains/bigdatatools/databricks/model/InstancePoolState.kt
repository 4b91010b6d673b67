package com.jetbrains.bigdatatools.databricks.model

/**
 * (string) Current state of the instance pool.
 */
enum class InstancePoolState {
  ACTIVE,
  DELETED;
}
