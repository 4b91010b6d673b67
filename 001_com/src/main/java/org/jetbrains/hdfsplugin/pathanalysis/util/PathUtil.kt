package org.jetbrains.hdfsplugin.pathanalysis.util

import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.prefixOfRoot
import com.jetbrains.bigdatatools.rfs.util.RfsUtil
import org.jetbrains.hdfsplugin.highlight.condition.HdfsPath

/**
 * Returns null for a path with non-constant parts, or for a non-root path with no parent.
 */
fun getParentPathOrRoot(driver: Driver, path: HdfsPath): HdfsPath? {
    if (!path.isConstantPath) return null
    val pathString = path.constHeader
    val parentPath =
        if (driver.prefixOfRoot(pathString) != null)
            driver.getHomeUri() // A root path has no parent, so fall back to the driver's home URI
        else RfsUtil.getParentPath(pathString) ?: return null
    return HdfsPath(parentPath)
}
