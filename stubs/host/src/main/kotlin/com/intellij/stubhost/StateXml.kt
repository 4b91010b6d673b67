// Stand-in for the IDE host, written from this project's calls.
package com.intellij.stubhost

import org.w3c.dom.Document
import org.w3c.dom.Element
import java.beans.Introspector
import java.beans.PropertyDescriptor
import java.lang.reflect.Field
import java.lang.reflect.GenericArrayType
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * A plain reflective XML form of bean properties (readable and writable, or readable mutable collections and maps)
 * and public fields. Every value names its runtime class, so subclasses, lists, sets, maps and enums round-trip:
 * `<bean type="..."><property name="p">value</property></bean>`, `<list type="...">`, `<map><entry>key value</entry>`,
 * `<string>`, `<value type="java.lang.Integer">`, `<enum type="...">`, `<array type="...">`, `<null/>`.
 */
object StateXml {
  /**
   * This format differs from IntelliJ's XmlSerializer, which writes options as `<option name="..."
   * value="..."/>` and does not record runtime class names. State files written by one cannot be
   * read by the other.
   */
  fun write(doc: Document, value: Any?): Element = when (value) {
    null -> doc.createElement("null")
    is String -> doc.createElement("string").also { it.textContent = value }
    is Number, is Boolean, is Char -> doc.createElement("value").also {
      it.setAttribute("type", value.javaClass.name)
      it.textContent = value.toString()
    }
    is Enum<*> -> doc.createElement("enum").also {
      it.setAttribute("type", value.declaringJavaClass.name)
      it.textContent = value.name
    }
    is Collection<*> -> doc.createElement(if (value is Set<*>) "set" else "list").also { e ->
      e.setAttribute("type", value.javaClass.name)
      value.forEach { e.appendChild(write(doc, it)) }
    }
    is Map<*, *> -> doc.createElement("map").also { e ->
      e.setAttribute("type", value.javaClass.name)
      value.forEach { (k, v) ->
        val entry = doc.createElement("entry")
        entry.appendChild(write(doc, k))
        entry.appendChild(write(doc, v))
        e.appendChild(entry)
      }
    }
    is Array<*> -> doc.createElement("array").also { e ->
      e.setAttribute("type", value.javaClass.componentType.name)
      value.forEach { e.appendChild(write(doc, it)) }
    }
    else -> doc.createElement("bean").also { e ->
      e.setAttribute("type", value.javaClass.name)
      for (p in properties(value.javaClass)) {
        val v = try { p.read(value) } catch (t: Throwable) { continue }
        val prop = doc.createElement("property")
        prop.setAttribute("name", p.name)
        prop.appendChild(write(doc, v))
        e.appendChild(prop)
      }
    }
  }

  fun read(element: Element, type: Type?): Any? = when (element.tagName) {
    "null" -> null
    "string" -> element.textContent
    "value" -> primitive(element.getAttribute("type"), element.textContent)
    "enum" -> {
      @Suppress("UNCHECKED_CAST")
      val cls = loadClass(element.getAttribute("type")) as Class<out Enum<*>>
      cls.enumConstants.first { it.name == element.textContent }
    }
    "list", "set" -> {
      val itemType = typeArgument(type, 0)
      @Suppress("UNCHECKED_CAST")
      val result = (newInstanceOrNull(element.getAttribute("type")) as? MutableCollection<Any?>)
                   ?: if (element.tagName == "set") LinkedHashSet() else ArrayList()
      children(element).forEach { result.add(read(it, itemType)) }
      result
    }
    "map" -> {
      @Suppress("UNCHECKED_CAST")
      val result = (newInstanceOrNull(element.getAttribute("type")) as? MutableMap<Any?, Any?>) ?: LinkedHashMap()
      for (entry in children(element)) {
        val (k, v) = children(entry)
        result[read(k, typeArgument(type, 0))] = read(v, typeArgument(type, 1))
      }
      result
    }
    "array" -> {
      val component = primitiveClass(element.getAttribute("type")) ?: loadClass(element.getAttribute("type"))
      val items = children(element)
      val array = java.lang.reflect.Array.newInstance(component, items.size)
      items.forEachIndexed { i, item -> java.lang.reflect.Array.set(array, i, read(item, component)) }
      array
    }
    "bean" -> {
      val cls = loadClass(element.getAttribute("type"))
      val ctor = cls.getDeclaredConstructor()
      ctor.isAccessible = true
      val bean = ctor.newInstance()
      readInto(element, bean)
      bean
    }
    else -> throw IllegalArgumentException("Unknown state element <${element.tagName}>")
  }

  /** Fills the properties of an existing bean from a `<bean>` element. */
  fun readInto(element: Element, bean: Any) {
    val props = properties(bean.javaClass).associateBy { it.name }
    for (prop in children(element)) {
      val p = props[prop.getAttribute("name")] ?: continue
      val valueElement = firstChild(prop) ?: continue
      try {
        p.write(bean, read(valueElement, p.type))
      }
      catch (t: Throwable) {
        com.intellij.openapi.diagnostic.Logger.getInstance(StateXml::class.java)
          .warn("Cannot read ${bean.javaClass.name}.${p.name}", t)
      }
    }
  }

  fun copyBean(from: Any, to: Any) {
    for (p in properties(from.javaClass)) {
      if (!p.writable && !p.mutableContainer) continue
      p.write(to, p.read(from))
    }
  }

  fun firstChild(element: Element): Element? = children(element).firstOrNull()

  private fun children(element: Element): List<Element> {
    val result = mutableListOf<Element>()
    var node = element.firstChild
    while (node != null) {
      if (node is Element) result.add(node)
      node = node.nextSibling
    }
    return result
  }

  private class Prop(val name: String, val type: Type, val read: (Any) -> Any?, private val setter: ((Any, Any?) -> Unit)?,
                     val mutableContainer: Boolean) {
    val writable get() = setter != null

    fun write(bean: Any, value: Any?) {
      if (setter != null) {
        setter.invoke(bean, value)
        return
      }
      when (val current = read(bean)) {
        is MutableCollection<*> -> {
          @Suppress("UNCHECKED_CAST")
          current as MutableCollection<Any?>
          current.clear()
          current.addAll(value as Collection<*>)
        }
        is MutableMap<*, *> -> {
          @Suppress("UNCHECKED_CAST")
          current as MutableMap<Any?, Any?>
          current.clear()
          current.putAll(value as Map<*, *>)
        }
      }
    }
  }

  private fun isTransient(vararg annotated: java.lang.reflect.AnnotatedElement?): Boolean =
    annotated.any { a -> a != null && a.annotations.any { it.annotationClass.java.simpleName == "Transient" } }

  /**
   * The only serialization annotation honoured is one named Transient. IntelliJ's XmlSerializer
   * also uses Tag, Attribute, OptionTag and Property to rename properties and to include annotated
   * private fields; those annotations have no effect here.
   */
  private fun properties(cls: Class<*>): List<Prop> {
    val result = mutableListOf<Prop>()
    val names = mutableSetOf<String>()
    for (d: PropertyDescriptor in Introspector.getBeanInfo(cls, Any::class.java).propertyDescriptors) {
      val field = findField(cls, d.name)
      // Where a class also has a same-named getter of another type, the accessors of the backing field are the property.
      val getter = field?.let { f -> cls.methods.firstOrNull { it.name == d.readMethod?.name && it.parameterCount == 0 && it.returnType == f.type } }
                   ?: d.readMethod ?: continue
      val setter = d.writeMethod ?: field?.let { f ->
        cls.methods.firstOrNull { it.name == "set" + getter.name.removePrefix("get") && it.parameterTypes.contentEquals(arrayOf(f.type)) }
      }
      if (isTransient(getter, setter, field) || (field != null && Modifier.isTransient(field.modifiers))) continue
      val container = java.util.Collection::class.java.isAssignableFrom(getter.returnType) ||
                      java.util.Map::class.java.isAssignableFrom(getter.returnType)
      if (setter == null && !container) continue
      getter.isAccessible = true
      setter?.isAccessible = true
      result.add(Prop(d.name, getter.genericReturnType, { getter.invoke(it) }, setter?.let { s -> { b, v -> s.invoke(b, v) } },
                      container))
      names.add(d.name)
    }
    for (f in cls.fields) {
      if (Modifier.isStatic(f.modifiers) || Modifier.isFinal(f.modifiers) || Modifier.isTransient(f.modifiers)) continue
      if (f.name in names || isTransient(f)) continue
      result.add(Prop(f.name, f.genericType, { f.get(it) }, { b, v -> f.set(b, v) }, false))
    }
    return result
  }

  private fun findField(cls: Class<*>, name: String): Field? {
    var c: Class<*>? = cls
    while (c != null && c != Any::class.java) {
      c.declaredFields.firstOrNull { it.name == name }?.let { return it }
      c = c.superclass
    }
    return null
  }

  private fun typeArgument(type: Type?, index: Int): Type? = when (type) {
    is ParameterizedType -> type.actualTypeArguments.getOrNull(index)
    is GenericArrayType -> type.genericComponentType
    else -> null
  }

  private fun loadClass(name: String): Class<*> = Class.forName(name, true, Host::class.java.classLoader)

  private fun newInstanceOrNull(name: String): Any? = try {
    val ctor = loadClass(name).getDeclaredConstructor()
    if (Modifier.isPublic(ctor.modifiers) && Modifier.isPublic(ctor.declaringClass.modifiers)) ctor.newInstance() else null
  }
  catch (t: Throwable) {
    null
  }

  private fun primitiveClass(name: String): Class<*>? = when (name) {
    "int" -> Int::class.javaPrimitiveType
    "long" -> Long::class.javaPrimitiveType
    "boolean" -> Boolean::class.javaPrimitiveType
    "double" -> Double::class.javaPrimitiveType
    "float" -> Float::class.javaPrimitiveType
    "short" -> Short::class.javaPrimitiveType
    "byte" -> Byte::class.javaPrimitiveType
    "char" -> Char::class.javaPrimitiveType
    else -> null
  }

  private fun primitive(type: String, text: String): Any = when (type) {
    "java.lang.Integer" -> text.toInt()
    "java.lang.Long" -> text.toLong()
    "java.lang.Boolean" -> text.toBoolean()
    "java.lang.Double" -> text.toDouble()
    "java.lang.Float" -> text.toFloat()
    "java.lang.Short" -> text.toShort()
    "java.lang.Byte" -> text.toByte()
    "java.lang.Character" -> text.single()
    "java.math.BigInteger" -> text.toBigInteger()
    "java.math.BigDecimal" -> text.toBigDecimal()
    else -> throw IllegalArgumentException("Unknown value type $type")
  }
}
