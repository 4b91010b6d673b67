/*
 * Base for delete tasks, titled "Delete <driver name>/<path>".
 */
package com.jetbrains.bigdatatools.rfs.driver

abstract class RemoteFsDeleteTask(driver: Driver, path: RfsPath) : RemoteFsTask("Delete ${driver.presentableName}/$path")
