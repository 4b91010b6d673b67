/*
 * Holds the place ids of the pane popup and the table-view popup.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

object RfsActionPlaces {
  const val RFS_PANE_POPUP = "BigDataTools.RfsPanePopup"
  const val RFS_TABLE_VIEW_POPUP = "BigDataTools.RfsTableViewPopup"
}
