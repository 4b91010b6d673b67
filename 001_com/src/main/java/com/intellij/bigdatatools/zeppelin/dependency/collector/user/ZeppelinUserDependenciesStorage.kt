/*
 * Keeps one JSON list of dependencies per module id in the project's PropertiesComponent, under a
 * key built from the id. Reading parses the list back with Gson.
 */
package com.intellij.bigdatatools.zeppelin.dependency.collector.user

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.intellij.bigdatatools.zeppelin.models.interpreter.ZepDependency
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.project.Project

/**
 * The libraries the user added to a note's module (by the module's id), kept in the project's settings.
 */
object ZeppelinUserDependenciesStorage {
  /**
   * The TypeToken keeps the element type, so Gson builds ZepDependency objects instead of plain
   * maps.
   */
  private val type = object : TypeToken<List<ZepDependency>>() {}.type

  private fun key(id: String) = "bdt.zeppelin.user.dependencies.$id"

  /**
   * If nothing is stored for the id, the result is an empty list.
   */
  fun getUserDependencies(project: Project, id: String): List<ZepDependency> =
    PropertiesComponent.getInstance(project).getValue(key(id))?.let { Gson().fromJson<List<ZepDependency>>(it, type) } ?: emptyList()

  /**
   * The whole stored list is overwritten, never merged.
   */
  fun replaceDependencies(project: Project, id: String, dependencies: List<ZepDependency>) =
    PropertiesComponent.getInstance(project).setValue(key(id), Gson().toJson(dependencies))
}
