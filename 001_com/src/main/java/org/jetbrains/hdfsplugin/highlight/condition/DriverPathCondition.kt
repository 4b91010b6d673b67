package org.jetbrains.hdfsplugin.highlight.condition

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager

/**
 * Checks the path by the condition given in its constructor.
 */
open class DriverPathCondition(private val check: (List<FileInfo>) -> CheckResult) : PathCondition {

    override fun checkPath(path: HdfsPath, project: Project): CheckResult {
        val fileInfos = getFileInfos(path, project)

        // No driver produced a file list, so there is nothing to contradict and the check passes.
        return if (fileInfos.isEmpty()) {
            Ok
        } else {
            // Files from all drivers are merged into one list for a single check.
            check(fileInfos.flatten())
        }
    }

    /**
     * Drivers for which no path string can be built are skipped.
     */
    private fun getFileInfos(path: HdfsPath, project: Project) = DriverManager.getDrivers(project).mapNotNull { driver ->
        getPathString(path, driver)?.let { getWildcardFiles(driver, it) }
    }


    /**
     * This method is `open` to allow overriding for [ParentDriverPathCondition]'s purposes.
     */
    protected open fun getPathString(path: HdfsPath, driver: Driver): String? =
        if (path.isConstantPath) path.constHeader else null

}
