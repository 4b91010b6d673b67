/*
 * Settings that auto-updaters read their reload interval from, in milliseconds.
 */
package com.jetbrains.bigdatatools.common.connection.updater

interface IntervalUpdateSettings {
  var dataUpdateIntervalMillis: Int
  var selectedConnectionId: String?

  // common key => any
  val configs: Map<String, Any?>
}
