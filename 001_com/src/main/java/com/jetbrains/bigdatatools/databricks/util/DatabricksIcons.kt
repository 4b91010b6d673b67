/*
 * Holds the main plugin icon, loaded from a bundled SVG resource.
 */
package com.jetbrains.bigdatatools.databricks.util

import com.intellij.openapi.util.IconLoader
import javax.swing.Icon

object DatabricksIcons {
  val MAIN_ICON: Icon = IconLoader.getIcon("/icons/databricks-icon.svg")
}
