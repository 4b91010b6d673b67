package com.intellij.bigdatatools.zeppelin.rfs.node

import com.intellij.bigdatatools.zeppelin.rfs.path.ZeppelinRfsPath
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode

/**
 * A note or folder of a Zeppelin connection in the tool window tree.
 */
class ZeppelinRfsTreeNode(project: Project, rfsPath: ZeppelinRfsPath, driver: Driver) : DriverFileRfsTreeNode(project, rfsPath, driver)
