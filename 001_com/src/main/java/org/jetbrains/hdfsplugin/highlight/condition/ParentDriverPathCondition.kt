package org.jetbrains.hdfsplugin.highlight.condition

import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.util.withSlash
import org.jetbrains.hdfsplugin.pathanalysis.util.getParentPathOrRoot

/**
 * A [DriverPathCondition] that checks the parent of the path resolved so far (or the root), with a trailing slash.
 */
class ParentDriverPathCondition(check: (List<FileInfo>) -> CheckResult) : DriverPathCondition(check) {
    override fun getPathString(path: HdfsPath, driver: Driver): String? {
        // A null parent skips this driver; the parent must itself be fully constant, and then gets
        // a trailing slash.
        return getParentPathOrRoot(driver, path)?.let {
            super.getPathString(it, driver)?.withSlash()
        }
    }
}
