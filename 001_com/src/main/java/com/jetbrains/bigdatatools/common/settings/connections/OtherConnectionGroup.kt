/*
 * Declares the "other" connection group with a constant id and a bundle-localized name; it passes
 * a null icon, so the group has none.
 */
package com.jetbrains.bigdatatools.common.settings.connections

import com.jetbrains.bigdatatools.common.util.MessagesBundle

class OtherConnectionGroup : ConnectionGroup(
  groupId = GROUP_ID,
  groupName = MessagesBundle.message("connection.group.name.other"),
  groupIcon = null
) {
  companion object {
    const val GROUP_ID: String = "OtherConnectionGroup"
  }
}
