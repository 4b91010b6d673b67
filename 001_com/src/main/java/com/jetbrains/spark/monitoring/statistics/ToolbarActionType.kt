/*
 * Kinds of toolbar action; OpenUrl is the only constant.
 */
package com.jetbrains.spark.monitoring.statistics

enum class ToolbarActionType { OpenUrl }
