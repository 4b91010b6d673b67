package com.intellij.bigdatatools.zeppelin.dependency.resolver

import com.intellij.bigdatatools.zeppelin.dependency.collector.builtin.Repository
import com.intellij.bigdatatools.zeppelin.dependency.model.ZeppelinLibrary
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import java.io.File
import java.net.URI
import java.util.concurrent.ConcurrentHashMap

/**
 * Finds the jar files of libraries: a Maven library (group:artifact:version) as its jar in the user's local Maven
 * repository or in one of the repositories with a `file:` URL, a jar path as that file. The roots found for a node
 * (a note's module) are kept until they are resolved again with `force`.
 */
class ZepDepRootsResolverService {
  private val cache = ConcurrentHashMap<String, Map<ZeppelinLibrary, List<File>>>()

  /** The jar files of each library of [libs]; a library that is not found has none. */
  fun resolveOrGetFromCache(libs: List<ZeppelinLibrary>,
                            repositories: List<Repository>,
                            project: Project?,
                            nodeId: String,
                            indicator: ProgressIndicator,
                            force: Boolean): Map<ZeppelinLibrary, List<File>> {
    val cached = cache[nodeId]
    if (!force && cached != null && cached.keys == libs.toSet()) return cached
    val roots = libs.filter { !it.dep.isModule }.associateWith {
      indicator.checkCanceled()
      listOfNotNull(findJar(it.dep.groupArtifactVersion, repositories))
    }
    cache[nodeId] = roots
    return roots
  }

  private fun findJar(coordinates: String, repositories: List<Repository>): File? {
    val parts = coordinates.trim().split(":")
    if (parts.size < 3) return File(coordinates.trim()).takeIf { it.isFile }
    val (group, artifact) = parts
    val version = parts.last()
    val relative = "${group.replace('.', '/')}/$artifact/$version/$artifact-$version.jar"
    val folders = listOf(File(System.getProperty("maven.repo.local") ?: "${System.getProperty("user.home")}/.m2/repository")) +
                  repositories.filter { it.url.startsWith("file:") }.map { File(URI(it.url)) }
    return folders.map { File(it, relative) }.firstOrNull { it.isFile }
  }

  companion object {
    fun getInstance(): ZepDepRootsResolverService = service()
  }
}
