// Stand-in for the IDE host, written from this project's calls.
package com.intellij.stubhost

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.Application
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.serviceContainer.AlreadyDisposedException
import org.w3c.dom.Element
import java.io.StringWriter
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

/** Errors logged through Logger.error and failures the host met while loading the plug-in. */
object HostLog {
  private val failures = mutableListOf<String>()

  @JvmStatic
  fun reportError(message: String?, t: Throwable?) {
    synchronized(failures) { failures.add(listOfNotNull(message, t?.toString()).joinToString(": ")) }
  }

  fun failures(): List<String> = synchronized(failures) { failures.toList() }

  fun clear() = synchronized(failures) { failures.clear() }
}

/** The running stand-in application: created on first use, with the plug-in's plugin.xml read from the classpath. */
object Host {
  private val LOG = Logger.getInstance(Host::class.java)

  @Volatile
  private var app: Application? = null

  @Volatile
  var plugin: PluginDescriptor = PluginDescriptor()
    private set

  val configDir: Path
    get() = Path.of(System.getProperty("idea.config.path") ?: (System.getProperty("user.home") + "/.bdt-host/config"))

  @JvmStatic
  fun application(): Application {
    app?.let { return it }
    synchronized(this) {
      app?.let { return it }
      val created = Application()
      app = created
      plugin = PluginDescriptor.load(Host::class.java.classLoader)
      PluginRegistrar.registerActions(plugin)
      return created
    }
  }

  /** Writes the state of every created service, of the application and of the open projects. */
  fun saveAll() {
    val current = app ?: return
    HostProjects.openProjects.forEach { (it as ProjectImpl).services.saveAll() }
    current.serviceContainer.saveAll()
    PropertiesStore.saveAll()
  }

  /** Saves everything, closes the projects and disposes the application; the next use starts a fresh one from disk. */
  fun restart() {
    val current = synchronized(this) { app } ?: return
    saveAll()
    HostProjects.openProjects.toList().forEach { HostProjects.closeProject(it, save = false) }
    HostProjects.disposeDefault()
    Disposer.dispose(current)
    PropertiesStore.reset()
    synchronized(this) { app = null }
  }
}

/** Services of the application (project == null) or of one project: created on first use, saved and disposed with it. */
class ServiceContainer(private val application: Application, private val project: Project?) {
  private val LOG = Logger.getInstance(ServiceContainer::class.java)
  private val instances = ConcurrentHashMap<Class<*>, Any>()
  private val order = mutableListOf<Any>()
  private val creating = ThreadLocal.withInitial { mutableSetOf<Class<*>>() }
  private val listeners = ConcurrentHashMap<String, List<Any>>()
  @Volatile
  private var disposed = false

  private val level get() = if (project == null) "app" else "project"

  fun <T> getService(serviceClass: Class<T>, create: Boolean): T? {
    @Suppress("UNCHECKED_CAST")
    instances[serviceClass]?.let { return it as T }
    if (!create) return null
    if (disposed) throw AlreadyDisposedException("Container is already disposed: ${project ?: application}")
    val implName = Host.plugin.serviceImplementation(level, serviceClass.name)
    val implClass: Class<*> = when {
      implName != null -> Class.forName(implName, true, serviceClass.classLoader)
      Host.plugin.serviceImplementation(if (project == null) "project" else "app", serviceClass.name) != null -> return null
      serviceClass.isInterface || Modifier.isAbstract(serviceClass.modifiers) -> return null
      !isLightServiceOfLevel(serviceClass) -> return null
      else -> serviceClass
    }
    synchronized(this) {
      @Suppress("UNCHECKED_CAST")
      instances[serviceClass]?.let { return it as T }
      val inProgress = creating.get()
      if (!inProgress.add(serviceClass)) throw IllegalStateException("Cyclic service initialization: ${serviceClass.name}")
      try {
        val instance = instantiate(implClass, project)
        if (instance is PersistentStateComponent<*>) StateStore.load(instance, project)
        instances[serviceClass] = instance
        order.add(instance)
        @Suppress("UNCHECKED_CAST")
        return instance as T
      }
      finally {
        inProgress.remove(serviceClass)
      }
    }
  }

  private fun isLightServiceOfLevel(cls: Class<*>): Boolean {
    // A class without @Service counts as a light service of either level, so any concrete class
    // that is not registered is still created. The platform creates a class this way only when it
    // carries @Service.
    val levels = cls.getAnnotation(Service::class.java)?.value ?: return true
    if (levels.isEmpty()) return true
    return levels.contains(if (project == null) Service.Level.APP else Service.Level.PROJECT)
  }

  /** Listener instances plugin.xml declares for a topic, created on first publication. */
  fun declaredListeners(topicClassName: String): List<Any> = listeners.computeIfAbsent(topicClassName) {
    Host.plugin.listeners.filter { it.level == level && it.topic == topicClassName }.mapNotNull { decl ->
      try {
        instantiate(Class.forName(decl.className, true, Host::class.java.classLoader), project)
      }
      catch (t: Throwable) {
        LOG.error("Cannot create listener ${decl.className}", t)
        null
      }
    }
  }

  fun createdServices(): List<Any> = synchronized(this) { order.toList() }

  fun saveAll() {
    for (service in createdServices()) {
      if (service is PersistentStateComponent<*>) {
        try {
          StateStore.save(service, project)
        }
        catch (t: Throwable) {
          LOG.error("Cannot save the state of ${service.javaClass.name}", t)
        }
      }
    }
  }

  fun disposeAll() {
    disposed = true
    for (service in createdServices().asReversed()) {
      if (service is Disposable) Disposer.dispose(service)
    }
    instances.clear()
    synchronized(this) { order.clear() }
  }

  companion object {
    /** Creates a class by its (Project) or no-argument constructor, or returns its Kotlin object instance. */
    fun instantiate(cls: Class<*>, project: Project?): Any {
      cls.declaredFields.firstOrNull { it.name == "INSTANCE" && Modifier.isStatic(it.modifiers) && it.type == cls }?.let {
        it.isAccessible = true
        return it.get(null)
      }
      val constructors = cls.declaredConstructors
      if (project != null) {
        constructors.firstOrNull { it.parameterCount == 1 && Project::class.java.isAssignableFrom(it.parameterTypes[0]) }?.let {
          it.isAccessible = true
          return it.newInstance(project)
        }
      }
      constructors.firstOrNull { it.parameterCount == 0 }?.let {
        it.isAccessible = true
        return it.newInstance()
      }
      constructors.firstOrNull { it.parameterCount == 1 && Project::class.java.isAssignableFrom(it.parameterTypes[0]) }?.let {
        it.isAccessible = true
        return it.newInstance(project ?: HostProjects.getDefaultProject())
      }
      // An editorActionHandler wraps the action's own handler, which does nothing in the host.
      constructors.firstOrNull { it.parameterCount == 1 && it.parameterTypes[0] == com.intellij.openapi.editor.actionSystem.EditorActionHandler::class.java }?.let {
        it.isAccessible = true
        return it.newInstance(object : com.intellij.openapi.editor.actionSystem.EditorActionHandler() {})
      }
      throw IllegalArgumentException("No usable constructor in ${cls.name}")
    }
  }
}

/**
 * States of PersistentStateComponents, kept as XML files in the config folder: `options/<storage file>` for the
 * application, `projects/<project folder name>-<hash>/<storage file>` for a project. One file holds every component
 * that names it, each under `<component name="...">`.
 */
object StateStore {
  private val LOG = Logger.getInstance(StateStore::class.java)

  fun fileOf(component: Any, project: Project?): Pair<Path, String> {
    val state = findState(component.javaClass)
    val name = state?.name ?: component.javaClass.name
    val storage = state?.storages?.firstOrNull()
    // Only the first storage is read and written, and any folder part of its name is dropped. The
    // platform handles every storage a component lists.
    val fileName = (storage?.value?.ifEmpty { null } ?: storage?.file?.ifEmpty { null } ?: "other.xml").substringAfterLast('/')
    return projectDir(project).resolve(fileName) to name
  }

  fun projectDir(project: Project?): Path {
    // The platform keeps project state in the project's own .idea folder. Here it goes under the
    // host's config folder, in a folder named after the project folder plus a hash of its path, so
    // the project directory is never written.
    if (project == null || project.basePath == null) return Host.configDir.resolve("options")
    val base = Path.of(project.basePath!!).toAbsolutePath().normalize()
    return Host.configDir.resolve("projects").resolve("${base.fileName ?: "root"}-${Integer.toHexString(base.toString().hashCode())}")
  }

  private fun findState(cls: Class<*>): State? {
    var c: Class<*>? = cls
    while (c != null) {
      c.getAnnotation(State::class.java)?.let { return it }
      c = c.superclass
    }
    return null
  }

  fun load(component: PersistentStateComponent<*>, project: Project?) {
    val (file, name) = fileOf(component, project)
    val element = readComponents(file)[name]
    @Suppress("UNCHECKED_CAST")
    val target = component as PersistentStateComponent<Any>
    if (element == null) {
      target.noStateLoaded()
    }
    else {
      try {
        val stateType = stateType(component.javaClass) ?: component.state?.javaClass
        val state = StateXml.read(element, stateType)
        if (state != null) target.loadState(state) else target.noStateLoaded()
      }
      catch (t: Throwable) {
        LOG.error("Cannot load the state of ${component.javaClass.name} from $file", t)
      }
    }
    target.initializeComponent()
  }

  fun save(component: PersistentStateComponent<*>, project: Project?) {
    val state = component.state ?: return
    val (file, name) = fileOf(component, project)
    val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()
    // The root is named application even in a project's file, where the platform writes project.
    val root = doc.createElement("application")
    doc.appendChild(root)
    val existing = readComponents(file)
    val written = StateXml.write(doc, state)
    for ((key, old) in existing + (name to written)) {
      val comp = doc.createElement("component")
      comp.setAttribute("name", key)
      comp.appendChild(if (old.ownerDocument == doc) old else doc.importNode(old, true))
      root.appendChild(comp)
    }
    Files.createDirectories(file.parent)
    val out = StringWriter()
    TransformerFactory.newInstance().newTransformer().apply {
      setOutputProperty(OutputKeys.INDENT, "yes")
      setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2")
    }.transform(DOMSource(doc), StreamResult(out))
    Files.writeString(file, out.toString())
  }

  /** Component name to the state element of each component in a file. */
  private fun readComponents(file: Path): Map<String, Element> {
    if (!Files.exists(file)) return emptyMap()
    val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile())
    val result = LinkedHashMap<String, Element>()
    val comps = doc.documentElement.getElementsByTagName("component")
    for (i in 0 until comps.length) {
      val comp = comps.item(i) as Element
      if (comp.parentNode != doc.documentElement) continue
      StateXml.firstChild(comp)?.let { result[comp.getAttribute("name")] = it }
    }
    return result
  }

  private fun stateType(cls: Class<*>): Type? {
    var c: Class<*>? = cls
    while (c != null) {
      for (t in c.genericInterfaces + listOfNotNull(c.genericSuperclass)) {
        if (t is ParameterizedType && t.rawType == PersistentStateComponent::class.java) {
          val arg = t.actualTypeArguments[0]
          if (arg is Class<*> || arg is ParameterizedType) return arg
        }
      }
      c = c.superclass
    }
    return null
  }
}
