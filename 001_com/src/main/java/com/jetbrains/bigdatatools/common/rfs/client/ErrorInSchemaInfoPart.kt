/*
 * Wraps a schema-reading error as a SchemaInfoPart with prefixed text, the error icon and no click
 * action.
 */
package com.jetbrains.bigdatatools.common.rfs.client

import com.jetbrains.bigdatatools.common.rfs.icons.RfsIcons
import javax.swing.Icon

class ErrorInSchemaInfoPart(errorMessage: String) : SchemaInfoPart {
  override val text: String = "Error reading schema: $errorMessage"

  /**
   * Being a getter, the icon has no backing field, so it is not stored with the object.
   */
  override val icon: Icon
    get() = RfsIcons.ERROR_ICON

  override val onClick: (() -> Unit)? = null
}
