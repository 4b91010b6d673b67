/*
 * Value holding the project, document, driver and remote path resolved for one remote file, with
 * equality and copies given by the data class.
 */
package com.jetbrains.bigdatatools.common.editor.decorator

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath

data class ProjectDocumentDriverPath(val project: Project,
                                     val document: Document,
                                     val driver : Driver,
                                     val path: RfsPath)
