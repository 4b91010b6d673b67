package com.intellij.bigdatatools.zeppelin.dependency.module

import com.intellij.bigdatatools.zeppelin.dependency.model.NoteDependency
import com.intellij.bigdatatools.zeppelin.dependency.model.ZeppelinLibrary
import com.intellij.bigdatatools.zeppelin.dependency.resolver.CustomDependencyResolveProvider
import com.intellij.openapi.Disposable
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.StdModuleTypes
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import java.io.File

/**
 * Creates or updates the dependencies module of a note (see [ZeppelinModuleUtils]): the jar files each library was
 * resolved to are kept with the module (the host has no module libraries or module dependencies to put them in); then
 * the custom resolvers get the module with the note's other dependencies.
 */
object NoteModuleSynchronizer {
  private val LIBRARY_ROOTS = Key.create<Map<ZeppelinLibrary, List<File>>>("ZEPPELIN_MODULE_LIBRARY_ROOTS")

  /** Whether the library is in the module of [id]: resolved to jar files, or, for a module library, an existing module. */
  fun isExists(project: Project, id: String, library: ZeppelinLibrary): Boolean {
    if (library.dep.isModule) return ModuleManager.getInstance(project).findModuleByName(library.dep.moduleName) != null
    return ZeppelinModuleUtils.getModule(project, id)?.getUserData(LIBRARY_ROOTS)?.get(library)?.isNotEmpty() == true
  }

  /** Does nothing once [parentDisposable], the dependency manager that asked, is disposed. */
  fun createOrUpdateModuleWithDependencies(project: Project,
                                           id: String,
                                           libs: List<ZeppelinLibrary>,
                                           depRoots: Map<ZeppelinLibrary, List<File>>,
                                           moduleLibs: List<ZeppelinLibrary>,
                                           customDeps: List<NoteDependency>,
                                           parentDisposable: Disposable) {
    if (Disposer.isDisposed(parentDisposable)) return
    val module = ZeppelinModuleUtils.getModule(project, id)
                 ?: ModuleManager.getInstance(project).newModule(ZeppelinModuleUtils.getModuleName(id) + ".iml", StdModuleTypes.JAVA.id)
    module.putUserData(LIBRARY_ROOTS, libs.associateWith { depRoots[it].orEmpty() })
    CustomDependencyResolveProvider.EP_NAME.extensionList.forEach { it.runDependencyResolve(module, customDeps) }
  }
}
