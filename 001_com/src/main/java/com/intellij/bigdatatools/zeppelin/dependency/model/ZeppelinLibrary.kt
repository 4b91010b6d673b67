/*
 * Dependency tagged with its library type and an origin label.
 */
package com.intellij.bigdatatools.zeppelin.dependency.model

import com.intellij.bigdatatools.zeppelin.models.interpreter.ZepDependency

data class ZeppelinLibrary(val dep: ZepDependency, val type: ZeppelinLibraryType, val from: String = "") {
  /**
   * Example: USER with "g:a:1" yields "User: g:a:1", and module dependencies get " module"
   * appended.
   */
  val presentableName: String = type.prefix + if (!dep.isModule) dep.groupArtifactVersion.trim() else dep.moduleName.trim() + " module"
}
