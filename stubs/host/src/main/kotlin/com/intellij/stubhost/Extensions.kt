// Stand-in for the IDE host, written from this project's calls.
package com.intellij.stubhost

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.ExtensionNotApplicableException
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.concurrent.ConcurrentHashMap

/** Extensions of each point, created from plugin.xml on first use and kept for the life of the application. */
object Extensions {
  private val LOG = Logger.getInstance(Extensions::class.java)
  private val cache = ConcurrentHashMap<String, List<Any>>()
  @Volatile
  private var owner: Any? = null

  private fun loader() = Extensions::class.java.classLoader

  fun extensions(point: String): List<Any> {
    val app = ApplicationManager.getApplication()
    if (owner !== app) synchronized(this) {
      if (owner !== app) {
        cache.clear()
        owner = app
      }
    }
    return cache.computeIfAbsent(point) { create(it) }
  }

  fun extensionArray(point: String): Array<Any> {
    val list = extensions(point)
    val decl = Host.plugin.extensionPoints[point]
    val type: Class<*> = (decl?.interfaceClass ?: decl?.beanClass)?.let { Class.forName(it, false, loader()) }
                         ?: list.map { it.javaClass }.distinct().singleOrNull() ?: Any::class.java
    val array = java.lang.reflect.Array.newInstance(type, list.size)
    list.forEachIndexed { i, e -> java.lang.reflect.Array.set(array, i, e) }
    @Suppress("UNCHECKED_CAST")
    return array as Array<Any>
  }

  private fun create(point: String): List<Any> {
    val decl = Host.plugin.extensionPoints[point]
    return Host.plugin.extensions(point).mapNotNull { ext ->
      try {
        if (decl?.beanClass != null) bean(decl.beanClass, ext)
        else ext.className?.let { ServiceContainer.instantiate(Class.forName(it, true, loader()), null) }
      }
      catch (e: ExtensionNotApplicableException) {
        null
      }
      catch (t: Throwable) {
        val cause = (t as? java.lang.reflect.InvocationTargetException)?.targetException ?: t
        if (cause is ExtensionNotApplicableException) null
        else {
          LOG.error("Cannot create extension ${ext.className} of $point", cause)
          null
        }
      }
    }
  }

  /** A bean extension: the bean class with each attribute set on the field it names (by @Attribute or by field name). */
  private fun bean(beanClass: String, ext: ExtensionDecl): Any {
    val cls = Class.forName(beanClass, true, loader())
    val bean = ServiceContainer.instantiate(cls, null)
    for ((name, value) in ext.attributes) {
      val field = fields(cls).firstOrNull { attributeName(it) == name } ?: continue
      field.isAccessible = true
      // Only boolean and int fields are converted. Any other field, enums included, gets the
      // attribute's raw string, whereas the platform's bean binding converts more types.
      field.set(bean, when (field.type) {
        Boolean::class.javaPrimitiveType, java.lang.Boolean::class.java -> value.toBoolean()
        Int::class.javaPrimitiveType, java.lang.Integer::class.java -> value.toInt()
        else -> value
      })
    }
    return bean
  }

  private fun fields(cls: Class<*>): List<Field> =
    generateSequence(cls) { it.superclass }.flatMap { it.declaredFields.asSequence() }.filter { !Modifier.isStatic(it.modifiers) }.toList()

  private fun attributeName(field: Field): String {
    val annotation = field.annotations.firstOrNull { it.annotationClass.java.simpleName == "Attribute" } ?: return field.name
    return (annotation.annotationClass.java.getMethod("value").invoke(annotation) as String).ifEmpty { field.name }
  }
}
