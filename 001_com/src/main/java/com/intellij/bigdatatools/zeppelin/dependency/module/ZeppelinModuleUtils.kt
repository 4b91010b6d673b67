package com.intellij.bigdatatools.zeppelin.dependency.module

import com.intellij.bigdatatools.zeppelin.file.ZeppelinFileUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * The module of a note's dependencies: one for each id, the connection's config id followed by the config
 * specification of the note (a Databricks note's cluster), named after that id.
 */
object ZeppelinModuleUtils {
  fun getModuleName(id: String): String = "Zeppelin $id"

  fun getModule(project: Project, id: String): Module? = ModuleManager.getInstance(project).findModuleByName(getModuleName(id))

  /** The dependencies module of a note's file, by the config id and specification kept for the file. */
  fun getContainingZeppelinModule(file: VirtualFile, project: Project): Module? {
    val configId = ZeppelinFileUtil.getConfigId(file) ?: return null
    return getModule(project, configId + (ZeppelinFileUtil.getConfigSpecification(file) ?: ""))
  }
}
