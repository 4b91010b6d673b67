/*
 * Supplies the delay between automatic reloads; zero or less disables them.
 */
package com.jetbrains.bigdatatools.connection.updater

interface IntervalUpdateSettings {
  val dataUpdateIntervalMillis: Int
}
