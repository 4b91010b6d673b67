/*
 * Receives a call after each show or hide of a block.
 */
package com.jetbrains.spark.submit.settings

interface SettingsChangeListener {

  fun visibleBlocksChanged()
}
