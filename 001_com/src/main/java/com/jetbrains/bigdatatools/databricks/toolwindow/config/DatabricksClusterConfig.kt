/*
 * Holds the view state kept for one connection: which page tab is selected, starting at the
 * clusters tab.
 */
package com.jetbrains.bigdatatools.databricks.toolwindow.config

import com.jetbrains.bigdatatools.databricks.toolwindow.controllers.ConnectionPageController

class DatabricksClusterConfig {
  var selectedTabType: ConnectionPageController.ControllerType = ConnectionPageController.ControllerType.CLUSTERS
}
