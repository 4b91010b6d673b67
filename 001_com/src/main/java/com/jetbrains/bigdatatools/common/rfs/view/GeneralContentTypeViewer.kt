/*
 * Catch-all viewer: accept returns true for every driver and path, so it matches any file.
 */
package com.jetbrains.bigdatatools.common.rfs.view

import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath

class GeneralContentTypeViewer : GeneralContentTypeViewerBase() {
  override fun accept(driver: Driver, rfsPath: RfsPath): Boolean = true
}
