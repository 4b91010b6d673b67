/*
 * Tree node base bound to a Driver, whose subclasses report whether they are still loading.
 */
package com.jetbrains.bigdatatools.rfs.tree.node

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver

abstract class DriverRfsTreeNode(open val driver: Driver, project: Project) : RfsTreeNode(project) {
  abstract fun isLoading(): Boolean
}
