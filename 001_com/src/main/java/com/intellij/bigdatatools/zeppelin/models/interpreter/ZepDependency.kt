package com.intellij.bigdatatools.zeppelin.models.interpreter

/**
 * A dependency of an interpreter setting as the server keeps it: Maven coordinates (group:artifact:version), a path
 * to a jar, or the bare name of a module of the project; [exclusions] are group:artifact pairs left out of its tree.
 */
data class ZepDependency(val groupArtifactVersion: String, val exclusions: List<String> = emptyList()) {
  val isMaven: Boolean
    get() = groupArtifactVersion.split(":").size >= 3 && !groupArtifactVersion.contains('/')

  val isModule: Boolean
    get() = !isMaven && !groupArtifactVersion.contains('/') && !groupArtifactVersion.contains(':')

  val moduleName: String
    get() = groupArtifactVersion

  val version: String
    get() = groupArtifactVersion.substringAfterLast(':')
}
