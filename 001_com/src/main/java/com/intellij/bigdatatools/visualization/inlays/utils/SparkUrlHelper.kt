package com.intellij.bigdatatools.visualization.inlays.utils

import com.intellij.ide.BrowserUtil
import com.intellij.openapi.project.Project

object SparkUrlHelper {
  /**
   * Opens the Spark job page that a paragraph's run reported, in the browser.
   */
  @Suppress("UNUSED_PARAMETER")
  fun openSparkUrl(source: Any, project: Project, url: String) {
    BrowserUtil.browse(url)
  }
}
