/*
 * Connection status with empty short text, no full description, no icon and a gray color.
 */
package com.jetbrains.bigdatatools.settings.defaultui

import java.awt.Color

import javax.swing.Icon

object EmptyStatus : ConnectionStatus {
  override val shortDescription: String = ""
  override val fullDescription: String? = null
  override val color: Color = Color.GRAY
  override val icon: Icon? = null
}
