/*
 * Converts Databricks library descriptions into note dependency models through extension
 * functions, called inside with(DbLibraryTransforms). Maven entries become ZeppelinLibrary and
 * PyPI entries become NoteDependency; each function returns null for any other kind.
 */
package com.jetbrains.bigdatatools.databricks.dependencies

import com.intellij.bigdatatools.zeppelin.dependency.model.NoteDependency
import com.intellij.bigdatatools.zeppelin.dependency.model.PyPiNoteDependency
import com.intellij.bigdatatools.zeppelin.dependency.model.ZeppelinLibrary
import com.intellij.bigdatatools.zeppelin.dependency.model.ZeppelinLibraryType
import com.intellij.bigdatatools.zeppelin.models.interpreter.ZepDependency
import com.jetbrains.bigdatatools.databricks.model.Library

object DbLibraryTransforms {
  fun Library.toZepLibrary(type: ZeppelinLibraryType): ZeppelinLibrary? {
    // Libraries without Maven data give null, so callers use mapNotNull.
    val mavenLib = this.maven ?: return null
    val dependency = ZepDependency(mavenLib.coordinates, mavenLib.exclusions)
    return ZeppelinLibrary(dependency, type)
  }

  fun Library.toNoteDependency(): NoteDependency? {
    // Returns null unless the library carries PyPI data.
    val pypi = this.pypi ?: return null
    return PyPiNoteDependency(pypi.pyPackage, pypi.repo)
  }
}
