package com.intellij.bigdatatools.zeppelin.dependency

import com.intellij.bigdatatools.zeppelin.dependency.model.ZeppelinLibrary
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk

/**
 * Keeps the libraries a note's code runs with (those of its interpreter or cluster and those the user added) resolved
 * into the note's module.
 */
interface NoteDependencyManager : Disposable {
  fun getSdk(project: Project): Sdk?

  fun isResolving(project: Project): Boolean

  fun getAllLibraries(): List<ZeppelinLibrary>

  fun isLibraryResolved(project: Project, library: ZeppelinLibrary): Boolean

  fun launchResolveDependenciesForAllProject(force: Boolean)

  /** Keeps the user's libraries of [libs] and resolves them again. */
  fun updateUserLibs(libs: List<ZeppelinLibrary>)
}
