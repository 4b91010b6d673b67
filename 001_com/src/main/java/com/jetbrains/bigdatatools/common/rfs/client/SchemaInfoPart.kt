/*
 * One displayable schema entry with text, optional icon and optional click action; by default it
 * is a leaf.
 */
package com.jetbrains.bigdatatools.common.rfs.client

import java.io.Serializable
import javax.swing.Icon

interface SchemaInfoPart : Serializable {
  val text: String
  val icon: Icon?
  val onClick: (() -> Unit)?
  fun hasChildren(): Boolean = false
  val children: List<SchemaInfoPart>
    get() = emptyList()
}
