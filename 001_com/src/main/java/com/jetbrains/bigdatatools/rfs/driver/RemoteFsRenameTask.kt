/*
 * Base for rename tasks whose title shows both paths under one driver name.
 */
package com.jetbrains.bigdatatools.rfs.driver

abstract class RemoteFsRenameTask(driverName: String, fromPath: RfsPath, toPath: RfsPath)
  : RemoteFsTask("Rename $driverName/$fromPath -> $driverName/$toPath") {
  /**
   * Takes the title's driver name from the driver's presentable name.
   */
  constructor(driver: Driver, fromPath: RfsPath, toPath: RfsPath) : this(driver.presentableName, fromPath, toPath)
}
