/*
 * Describes one serializable schema entry with text, an optional icon and an optional click
 * action. It has no children unless overridden.
 */
package com.jetbrains.bigdatatools.rfs.client

import java.io.Serializable
import javax.swing.Icon

interface SchemaInfoPart : Serializable {
  val text: String
  val icon: Icon?
  val onClick: (() -> Unit)?
  fun hasChildren(): Boolean = false
  fun getChildren(): List<SchemaInfoPart> = emptyList()
}
