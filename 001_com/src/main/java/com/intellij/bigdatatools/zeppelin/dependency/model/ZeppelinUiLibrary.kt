/*
 * Editable UI row for a library, whose dep and library are rebuilt from its mutable fields on each
 * access.
 */
package com.intellij.bigdatatools.zeppelin.dependency.model

import com.intellij.bigdatatools.zeppelin.models.interpreter.ZepDependency

data class ZeppelinUiLibrary(var groupArtifactId: String, var excludes: List<String>, val type: ZeppelinLibraryType,
                             var status: LibraryResolveStatus, val from: String = ""
) {
  val dep get() = ZepDependency(groupArtifactId, excludes)
  /**
   * Built without from, so the origin falls back to empty.
   */
  val library get() = ZeppelinLibrary(dep, type)

  companion object {
    // Copies coordinates, exclusions, type and origin from the library.
    fun create(lib: ZeppelinLibrary, status: LibraryResolveStatus): ZeppelinUiLibrary {
      return ZeppelinUiLibrary(lib.dep.groupArtifactVersion, lib.dep.exclusions, lib.type, status, lib.from)
    }
  }
}
