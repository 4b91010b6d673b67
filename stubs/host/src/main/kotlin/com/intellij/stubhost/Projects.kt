// Stand-in for the IDE host, written from this project's calls.
package com.intellij.stubhost

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectCloseListener
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.messages.MessageBus
import java.nio.file.Path
import kotlin.coroutines.startCoroutine
import java.util.concurrent.CopyOnWriteArrayList

/** A project is a folder; its services live in its own container and its message bus is a child of the application's. */
class ProjectImpl(private val name: String, private val basePath: String?, private val default: Boolean) : UserDataHolderBase(), Project {
  val services = ServiceContainer(ApplicationManager.getApplication(), this)
  private val bus = MessageBus(ApplicationManager.getApplication().messageBus) { services.declaredListeners(it) }
  @Volatile
  private var disposed = false
  @Volatile
  var opened = false

  override fun getName(): String = name
  override fun getBasePath(): String? = basePath
  override fun isDisposed(): Boolean = disposed
  override fun isDefault(): Boolean = default
  override fun isOpen(): Boolean = opened && !disposed
  override fun <T : Any?> getService(serviceClass: Class<T>): T = services.getService(serviceClass, true) as T
  override fun getMessageBus(): MessageBus = bus

  override fun dispose() {
    disposed = true
    services.disposeAll()
    bus.dispose()
  }

  override fun toString(): String = "Project '$name' ($basePath)"
}

object HostProjects : ProjectManager() {
  val openProjects = CopyOnWriteArrayList<Project>()
  private var default: ProjectImpl? = null

  override fun getOpenProjects(): Array<Project> = openProjects.toTypedArray()

  override fun getDefaultProject(): Project = synchronized(this) {
    default ?: ProjectImpl("Default", null, true).also { default = it }
  }

  fun disposeDefault() = synchronized(this) {
    default?.let { Disposer.dispose(it) }
    default = null
  }

  /** Opens a folder as a project: tells the listeners and runs the plug-in's startup activities. */
  fun openProject(folder: Path): ProjectImpl {
    val path = folder.toAbsolutePath().normalize()
    val project = ProjectImpl(path.fileName?.toString() ?: path.toString(), path.toString(), false)
    openProjects.add(project)
    project.opened = true
    // Startup activities are not started here, unlike the platform's opening of a project; the New
    // Project wizard starts them itself through HostStartup.runActivities after making the window.
    ApplicationManager.getApplication().messageBus.syncPublisher(ProjectManager.TOPIC).projectOpened(project)
    return project
  }

  fun closeProject(project: Project, save: Boolean = true) {
    if (!openProjects.contains(project)) return
    val app = ApplicationManager.getApplication()
    app.messageBus.syncPublisher(ProjectManager.TOPIC).projectClosingBeforeSave(project)
    app.messageBus.syncPublisher(ProjectCloseListener.TOPIC).projectClosingBeforeSave(project)
    if (save) (project as ProjectImpl).services.saveAll()
    app.messageBus.syncPublisher(ProjectManager.TOPIC).projectClosing(project)
    app.messageBus.syncPublisher(ProjectCloseListener.TOPIC).projectClosing(project)
    openProjects.remove(project)
    Disposer.dispose(project)
    app.messageBus.syncPublisher(ProjectManager.TOPIC).projectClosed(project)
    app.messageBus.syncPublisher(ProjectCloseListener.TOPIC).projectClosed(project)
  }
}

/** Runs the plug-in's startup activities once the project is open, then what asked to run after opening. */
class HostStartup(private val project: Project) : com.intellij.openapi.startup.StartupManager() {
  private val LOG = com.intellij.openapi.diagnostic.Logger.getInstance(HostStartup::class.java)
  private val pending = mutableListOf<Runnable>()
  @Volatile
  private var done = false

  override fun runAfterOpened(runnable: Runnable) {
    synchronized(this) {
      if (!done) {
        pending.add(runnable)
        return
      }
    }
    runnable.run()
  }

  /** Runs every startup activity of plugin.xml on a pooled thread; the future ends when all finished. */
  fun runActivities(): java.util.concurrent.Future<*> = ApplicationManager.getApplication().executeOnPooledThread {
    val points = listOf("com.intellij.postStartupActivity", "com.intellij.startupActivity", "com.intellij.backgroundPostStartupActivity")
    for (activity in points.flatMap { Extensions.extensions(it) }) {
      try {
        when (activity) {
          is com.intellij.openapi.startup.ProjectActivity -> runSuspend { activity.execute(project) }
          is com.intellij.openapi.startup.StartupActivity -> activity.runActivity(project)
          else -> LOG.warn("Unknown startup activity ${activity.javaClass.name}")
        }
      }
      catch (t: Throwable) {
        LOG.error("Startup activity ${activity.javaClass.name} failed", t)
      }
    }
    for (name in Host.plugin.projectComponents) {
      try {
        (ServiceContainer.instantiate(Class.forName(name, true, javaClass.classLoader), project) as com.intellij.openapi.components.ProjectComponent).projectOpened()
      }
      catch (t: Throwable) {
        LOG.error("Project component $name failed", t)
      }
    }
    // The plug-ins' own update checkers run as when the plug-in is used at project open.
    for (decl in Host.plugin.services.filter { it.level == "app" }) {
      val cls = runCatching { Class.forName(decl.serviceInterface ?: decl.implementation, false, javaClass.classLoader) }.getOrNull()
      if (cls != null && com.intellij.ide.plugins.StandalonePluginUpdateChecker::class.java.isAssignableFrom(cls)) {
        (ApplicationManager.getApplication().getService(cls) as com.intellij.ide.plugins.StandalonePluginUpdateChecker).pluginUsed()
      }
    }
    val toRun = synchronized(this) {
      done = true
      pending.toList().also { pending.clear() }
    }
    toRun.forEach {
      try { it.run() } catch (t: Throwable) { LOG.error("runAfterOpened action failed", t) }
    }
  }

  /** Runs a suspending block on this thread until it finishes (or waits for what it suspended on). */
  private fun runSuspend(block: suspend () -> Unit) {
    val latch = java.util.concurrent.CountDownLatch(1)
    var failure: Throwable? = null
    // The block gets an empty coroutine context with no Job, dispatcher or project scope, unlike
    // the platform, which runs each project activity inside a coroutine scope tied to the project,
    // so closing the project does not cancel it here.
    block.startCoroutine(kotlin.coroutines.Continuation(kotlin.coroutines.EmptyCoroutineContext) { result ->
      failure = result.exceptionOrNull()
      latch.countDown()
    })
    latch.await()
    failure?.let { throw it }
  }
}
