/*
 * Contract for list entries that supply a localized display name and an optional icon.
 */
package com.jetbrains.bigdatatools.wizard

import com.intellij.openapi.util.NlsContexts
import javax.swing.Icon

interface ItemWithIcon {
  fun presentableName(): @NlsContexts.ListItem String
  fun icon(): Icon?
}
