/*
 * Turns an error message into a schema info part with the error icon and text prefixed by "Error
 * reading schema:".
 */
package com.jetbrains.bigdatatools.rfs.client

import com.jetbrains.bigdatatools.common.rfs.icons.RfsIcons
import javax.swing.Icon

class ErrorInSchemaInfoPart(errorMessage: String) : SchemaInfoPart {
  override val text: String = "Error reading schema: $errorMessage"
  override val icon: Icon
    get() = RfsIcons.ERROR_ICON
  /**
   * No click action is supplied for this entry.
   */
  override val onClick: (() -> Unit)?
    get() = null
}
