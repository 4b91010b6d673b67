// Stand-in for the IDE host, written from this project's calls.
package com.intellij.stubhost

import com.intellij.openapi.diagnostic.Logger
import org.w3c.dom.Element
import java.net.URL
import javax.xml.parsers.DocumentBuilderFactory

class ServiceDecl(val level: String, val serviceInterface: String?, val implementation: String)

class ExtensionPointDecl(val name: String, val interfaceClass: String?, val beanClass: String?)

/** One `<extensions>` entry: the qualified extension point name, its attributes and its element. */
class ExtensionDecl(val point: String, val attributes: Map<String, String>, val element: Element) {
  operator fun get(name: String): String? = attributes[name]?.ifEmpty { null }

  /** The class this extension names, whatever attribute holds it. */
  val className: String?
    get() = this["implementation"] ?: this["instance"] ?: this["implementationClass"] ?: this["serviceImplementation"]
            ?: this["factoryClass"] ?: this["class"] ?: this["provider"]
            ?: element.childElements().firstOrNull { it.tagName == "className" }?.textContent?.trim()
}

class ListenerDecl(val level: String, val className: String, val topic: String)

/** What the plug-in's META-INF/plugin.xml (and the config files of its `<depends>`) declare. */
class PluginDescriptor {
  val services = mutableListOf<ServiceDecl>()
  val extensionPoints = LinkedHashMap<String, ExtensionPointDecl>()
  val extensions = mutableListOf<ExtensionDecl>()
  val listeners = mutableListOf<ListenerDecl>()
  val actionElements = mutableListOf<Element>()
  val files = mutableListOf<String>()
  /** The plug-in's id, version and change notes (HTML), from the main plugin.xml. */
  var id: String? = null
  var version: String? = null
  var changeNotes: String? = null
  /** The implementation classes of project-components. */
  val projectComponents = mutableListOf<String>()

  fun serviceImplementation(level: String, serviceClass: String): String? =
    services.firstOrNull { it.level == level && (it.serviceInterface ?: it.implementation) == serviceClass }?.implementation

  fun extensions(point: String): List<ExtensionDecl> = extensions.filter { it.point == point }

  companion object {
    private val LOG = Logger.getInstance(PluginDescriptor::class.java)

    fun load(classLoader: ClassLoader): PluginDescriptor {
      val descriptor = PluginDescriptor()
      for (url in classLoader.getResources("META-INF/plugin.xml").toList()) {
        descriptor.read(url, classLoader)
      }
      return descriptor
    }
  }

  private fun read(url: URL, classLoader: ClassLoader) {
    files.add(url.toString())
    val factory = DocumentBuilderFactory.newInstance()
    val root = url.openStream().use { factory.newDocumentBuilder().parse(it) }.documentElement
    for (child in root.childElements()) {
      when (child.tagName) {
        "depends" -> child.getAttribute("config-file").ifEmpty { null }?.let { file ->
          val depUrl = classLoader.getResource("META-INF/$file")
          // Every `<depends>` config file that the class loader finds is read here, even when its
          // dependency is optional. IntelliJ loads the config file of an optional dependency only
          // when the plug-in it depends on is present.
          if (depUrl == null) LOG.warn("No META-INF/$file for <depends> ${child.textContent}") else read(depUrl, classLoader)
        }
        "extensionPoints" -> for (ep in child.childElements()) {
          val ns = root.childElements().firstOrNull { it.tagName == "id" }?.textContent?.trim() ?: ""
          val name = ep.getAttribute("qualifiedName").ifEmpty { "$ns.${ep.getAttribute("name")}" }
          extensionPoints[name] = ExtensionPointDecl(name, ep.getAttribute("interface").ifEmpty { null },
                                                     ep.getAttribute("beanClass").ifEmpty { null })
        }
        "extensions" -> {
          val ns = child.getAttribute("defaultExtensionNs").ifEmpty { child.getAttribute("xmlns").ifEmpty { "com.intellij" } }
          for (ext in child.childElements()) {
            val attrs = LinkedHashMap<String, String>()
            for (i in 0 until ext.attributes.length) attrs[ext.attributes.item(i).nodeName] = ext.attributes.item(i).nodeValue
            val decl = ExtensionDecl("$ns.${ext.tagName}", attrs, ext)
            extensions.add(decl)
            when (decl.point) {
              "com.intellij.applicationService", "com.intellij.projectService" -> {
                // Only serviceInterface and serviceImplementation are read, and declarations
                // without serviceImplementation are left out. Attributes that IntelliJ honours,
                // such as headlessImplementation, testServiceImplementation and os, are ignored. A
                // com.intellij.moduleService declaration is kept only as an extension and never
                // becomes a service.
                val impl = decl["serviceImplementation"] ?: continue
                services.add(ServiceDecl(if (decl.point == "com.intellij.applicationService") "app" else "project",
                                         decl["serviceInterface"], impl))
              }
            }
          }
        }
        "applicationListeners", "projectListeners" -> for (l in child.childElements()) {
          listeners.add(ListenerDecl(if (child.tagName == "applicationListeners") "app" else "project",
                                     l.getAttribute("class"), l.getAttribute("topic")))
        }
        "actions" -> actionElements.add(child)
        "id" -> id = id ?: child.textContent.trim()
        "version" -> version = version ?: child.textContent.trim()
        "change-notes" -> changeNotes = changeNotes ?: child.textContent.trim()
        "project-components" -> for (c in child.childElements()) {
          c.childElements().firstOrNull { it.tagName == "implementation-class" }?.let { projectComponents.add(it.textContent.trim()) }
        }
      }
    }
  }
}

fun Element.childElements(): List<Element> {
  val result = mutableListOf<Element>()
  var node = firstChild
  while (node != null) {
    if (node is Element) result.add(node)
    node = node.nextSibling
  }
  return result
}
