/*
 * Gives a Zeppelin module Python support by putting a Python facet on it and giving that facet a
 * virtualenv SDK built from a chosen interpreter. The add-support path goes from the interpreter
 * path to a base SDK, then a virtualenv under the plugin folder, SDK registration, an attempted
 * pyspark-stubs install, and finally a facet holding that SDK. restorePythonFacet goes the other
 * way: it reads an SDK name that a project-closing listener stored in project properties, falls
 * back to the module name, and reapplies that SDK. Facet commits and SDK-table changes are queued
 * for the UI thread in write actions, so they take effect after the calling method returns.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle
import com.intellij.bigdatatools.zeppelin.vcs.ZeppelinPluginFolder
import com.intellij.execution.ExecutionException
import com.intellij.facet.FacetManager
import com.intellij.facet.ProjectFacetManager
import com.intellij.ide.util.PropertiesComponent
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.ProjectManagerListener
import com.intellij.openapi.projectRoots.ProjectJdkTable
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.projectRoots.impl.SdkConfigurationUtil
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.StandardFileSystems
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.webcore.packaging.PackageManagementService
import com.jetbrains.python.facet.PythonFacet
import com.jetbrains.python.facet.PythonFacetConfiguration
import com.jetbrains.python.facet.PythonFacetType
import com.jetbrains.python.packaging.PyPackageManager
import com.jetbrains.python.packaging.PyPackageManagers
import com.jetbrains.python.sdk.PythonSdkType
import com.jetbrains.python.sdk.associateWithModule
import com.jetbrains.python.sdk.createSdkByGenerateTask
import java.io.File

/**
 * 1) We either create the facet for Python if there is no one or reuse the existing one
 * 1.1) if existing we try to restore SDK on the startup
 * 2) we create a separate virtualenv SDK for the module
 */
class ZeppelinPythonDependencyResolver(private val module: Module,
                                       private var python2Path: String? = null,
                                       private var python3Path: String? = null,
                                       private val afterFixRunnable: Runnable? = null) {

  /**
   * Every facet this resolver creates has this type, which lets fixFacet tell those facets apart
   * from Python facets added in other ways.
   */
  private class ZeppelinPythonFacet(module: Module)
    : PythonFacet(PythonFacetType.getInstance(), module,
                  "Python for Zeppelin",
                  ProjectFacetManager.getInstance(module.project).createDefaultConfiguration(PythonFacetType.getInstance()) as PythonFacetConfiguration,
                  null) {

    /**
     * On a disposed module the library is not removed, and any exception from the base removal is
     * swallowed so that tearing the facet down does not fail.
     */
    override fun removeLibrary() {
      if (!module.isDisposed) {
        try {
          super.removeLibrary()
        }
        catch (ignore: Exception) {
        }
      }
    }


  }

  companion object {
    private const val NOTIFICATION_ID = "zeppelin.python.dependency.resolver.notification"
    private const val CHANGED_SDK_PREFIX = "ZeppelinPythonSdkName_"

    /**
     * Returns the first facet of the Python facet type, whatever its class is, or null when there
     * is no such facet or it is not a PythonFacet.
     */
    fun findFacet(module: Module): PythonFacet? {
      return FacetManager.getInstance(module).allFacets.find { it.type == PythonFacetType.getInstance() } as? PythonFacet
    }

    /**
     * Only the management service's cached package list is searched, so nothing is installed when
     * pyspark-stubs is missing from it. The listener ignores both callbacks, so a failed install
     * is not reported.
     */
    fun installPySparkStubs(project: Project, sdk: Sdk) {
      val managementService = PyPackageManagers.getInstance().getManagementService(project, sdk)
      val allPackagesCached = managementService.allPackagesCached
      val stubsPack = allPackagesCached.find { it.name == "pyspark-stubs" }

      val listener = object : PackageManagementService.Listener {
        override fun operationFinished(packageName: String, errorDescription: PackageManagementService.ErrorDescription?) {}
        override fun operationStarted(packageName: String) {}
      }
      if (stubsPack != null)
        managementService.installPackage(stubsPack, stubsPack.latestVersion, false, null, listener, false)
    }

  }

  /**
   * Used as the name of the virtualenv SDK this class creates, and in the closing listener as the
   * marker for that SDK.
   */
  private val virtualEnvName = module.name

  /**
   * There is one base SDK per module. For module "m" it is "Python for Zeppelin (m)". Once it
   * exists, findOrCreateBaseSdk reuses it even when a different interpreter path is passed later.
   */
  private val baseSdkName = "Python for Zeppelin (${module.name})"

  init {
    // Subscribed at application level and disconnected when the module's project is disposed; the
    // disposed check below still guards against a module that is already disposed.
    ApplicationManager.getApplication().messageBus.connect(module.project).subscribe(ProjectManager.TOPIC, object : ProjectManagerListener {
      override fun projectClosingBeforeSave(project: Project) {
        if (module.isDisposed)
          return
        findFacet(module)?.let { facet ->
          facet.configuration.sdk?.let { sdk ->
            val properties = PropertiesComponent.getInstance(module.project)
            // The key is always cleared first and then set only for an SDK that is not named after
            // the module. For module "nb" with SDK "py39", "ZeppelinPythonSdkName_nb" becomes
            // "py39". For SDK "nb" nothing is stored.
            val propName = propertiesStoredName(module)
            properties.unsetValue(propName)
            if (sdk.name != virtualEnvName) // this is not an SDK created by us
              properties.setValue(propName, sdk.name)
          }
        }
      }
    })
  }

  fun restorePythonFacet() {
    // With no stored value the SDK named after the module is looked up, which matches what the
    // listener leaves behind for that SDK.
    val sdkName = PropertiesComponent.getInstance(module.project).getValue(propertiesStoredName(module)) ?: virtualEnvName

    // When a facet exists, the SDK is set on it first, and then fixFacet may swap the facet for a
    // ZeppelinPythonFacet that carries that SDK. Otherwise a new facet is queued, with no SDK if
    // none of that name is registered.
    if (containsFacet()) {
      restoreSdk(sdkName)
      fixFacet()
    }
    else {
      addFacetInner(findSdk(sdkName))
    }
  }


  fun isPython2Available() = python2Path != null

  fun isPython3Available() = python3Path != null

  fun addPython2Support() {
    addPythonSupportFromScratch(python2Path)
  }

  fun addPython3Support() {
    addPythonSupportFromScratch(python3Path)
  }

  /**
   * An existing facet gets its SDK overwritten, and a new one is added only when none exists.
   * afterFixRunnable runs at once, possibly before a queued facet is committed.
   */
  fun findOrAddFacet(sdk: Sdk) {
    findFacet(module)?.let { facet ->
      facet.configuration.sdk = sdk
    } ?: addFacetInner(sdk)
    afterFixRunnable?.run()
  }

  /**
   * A null at any step (no path, file not found, base SDK not set up, virtualenv not created)
   * returns silently. Only a thrown exception produces the error notification, which shows the
   * exception's message.
   */
  private fun addPythonSupportFromScratch(path: String?) {
    try {
      if (path == null)
        return
      val pythonPath = StandardFileSystems.local().refreshAndFindFileByPath(path) ?: return

      val baseSdk = findOrCreateBaseSdk(pythonPath) ?: return

      val sdk = (createVirtualEnv(baseSdk, virtualEnvName, module)
                 ?: return)
      // Registration is queued, so the SDK may not be in the table yet when the stubs install and
      // facet attachment run.
      registerSdk(sdk)

      installPySparkStubs(module.project, sdk)

      findOrAddFacet(sdk)
    }
    catch (e: Exception) {
      Notifications.Bus.notify(Notification(NOTIFICATION_ID,
                                            ZepMessagesBundle.message("zeppelin.cant.add.python.dependencies"),
                                            e.message ?: "",
                                            NotificationType.ERROR))
    }
  }

  private fun addFacetInner(withSdk: Sdk?) {
    // The facet is built only once indexing has finished, and model.commit needs the write action.
    DumbService.getInstance(module.project).smartInvokeLater {
      val facetManager = FacetManager.getInstance(module)
      val model = facetManager.createModifiableModel()
      val facet = ZeppelinPythonFacet(module)
      withSdk?.let {
        facet.configuration.sdk = it
      }

      model.addFacet(facet)

      ApplicationManager.getApplication().runWriteAction { model.commit() }
    }
  }


  private fun restoreSdk(name: String) {
    findFacet(module)?.let { facet ->
      facet.configuration.sdk = findSdk(name)
    }
  }

  private fun containsFacet(): Boolean = FacetManager.getInstance(module).allFacets.any { it.type == PythonFacetType.getInstance() }


  private fun fixFacet() {
    fun doWithAllPermissions(action: () -> Unit) {
      // Queues the action on the UI thread and runs it inside a write action.
      ApplicationManager.getApplication().invokeLater {
        ApplicationManager.getApplication().runWriteAction {
          action.invoke()
        }
      }
    }

    val facetManager = FacetManager.getInstance(module)
    // Only a Python facet that is not a ZeppelinPythonFacet is replaced, so when one of ours
    // already exists this returns without changes.
    val oldFacet = facetManager.allFacets.find { it.type == PythonFacetType.getInstance() && it !is ZeppelinPythonFacet
    } ?: return

    val sdk = (oldFacet as? PythonFacet)?.configuration?.sdk

    // Removal and addition use separate models. The new model is created on a pooled thread only
    // after the removal commit, and its commit is queued again as a write action.
    val oldFacetModel = facetManager.createModifiableModel()
    oldFacetModel.removeFacet(oldFacet)

    doWithAllPermissions {
      oldFacetModel.commit()

      ApplicationManager.getApplication().executeOnPooledThread {
        val newModel = facetManager.createModifiableModel()
        val newFacet = ZeppelinPythonFacet(module)
        newFacet.configuration.sdk = sdk
        newModel.addFacet(newFacet)

        doWithAllPermissions {
          newModel.commit()
        }
      }
    }
  }

  private fun registerSdk(sdk: Sdk) {
    // Queued instead of run directly, so callers continue before the SDK is in the table.
    ApplicationManager.getApplication().invokeLater {
      ApplicationManager.getApplication().runWriteAction {
        ProjectJdkTable.getInstance().addJdk(sdk)
      }
    }
  }

  private fun findOrCreateBaseSdk(path: VirtualFile): Sdk? {
    val base = findSdk(baseSdkName)
    if (base != null)
      return base
    // The interpreter file becomes the SDK home, no existing SDKs are passed in, and only a
    // non-null result is registered.
    return SdkConfigurationUtil.setupSdk(emptyArray(), path, PythonSdkType.getInstance(), true, null, baseSdkName)?.also {
      registerSdk(it)
    }
  }

  private fun findSdk(name: String): Sdk? {
    // Names are matched exactly, and only among SDKs of the Python SDK type.
    return ProjectJdkTable.getInstance().getSdksOfType(PythonSdkType.getInstance()).find { it.name == name }
  }

  private fun propertiesStoredName(module: Module) = "ZeppelinPythonSdkName_${module.name}"


  private fun suggestVirtualEnvRoot(module: Module): String? {
    try {
      val rootDir = ZeppelinPluginFolder.getOrCreateDir(module.project)
      // A folder with no canonical path, a missing folder or any exception gives null.
      val rootIoFile = File(rootDir.canonicalPath ?: return null)
      if (!rootIoFile.exists())
        return null
      // FileUtil.createSequentFileName picks a name based on "env" that is not already taken in
      // the folder, so repeated virtualenvs do not collide.
      val rootName = FileUtil.createSequentFileName(rootIoFile, "env", "")

      return File(rootIoFile, rootName).canonicalPath
    }
    catch (e: Exception) {
      return null
    }
  }


  private fun createVirtualEnv(baseSdk: Sdk,
                               name: String,
                               module: Module): Sdk? {
    // When no root is suggested, an empty string is passed as the virtualenv location.
    val root = suggestVirtualEnvRoot(module) ?: ""
    // The third argument makes the task non-cancellable, and its progress is shown as
    // indeterminate because the virtualenv creation reports no steps.
    val task = object : Task.WithResult<String, ExecutionException>(module.project, ZepMessagesBundle.message("zeppelin.creating.python.sdk"), false) {
      override fun compute(indicator: ProgressIndicator): String {
        indicator.isIndeterminate = true
        val packageManager = PyPackageManager.getInstance(baseSdk)
        return packageManager.createVirtualEnv(root, false)
      }
    }

    // The generate task's returned path is turned into an SDK with the given name. When that fails
    // null comes back and no module association happens.
    return createSdkByGenerateTask(task, emptyList(), baseSdk, null, name)?.also { virtualEnvSdk ->
      virtualEnvSdk.associateWithModule(module, null)
    }
  }


}
