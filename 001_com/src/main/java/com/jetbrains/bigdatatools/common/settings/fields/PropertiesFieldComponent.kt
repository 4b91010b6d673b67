/*
 * Binds a string property of "key=value" lines to a property editor, and a blank stored value is
 * replaced at construction by the default properties. create is the only way to build it and
 * attaches a validator that reports the parse error of the text. properties parses the same text
 * into a map, and mergeConfig rewrites chosen keys in place. The validator is offered only while
 * the field is visible, so a hidden editor adds no errors.
 */
package com.jetbrains.bigdatatools.common.settings.fields

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentValidator
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.components.BdtPropertyComponent
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.connections.Property
import com.jetbrains.bigdatatools.common.settings.getValidator
import com.jetbrains.bigdatatools.common.settings.withValidator
import com.jetbrains.bigdatatools.common.util.toPresentableText
import kotlin.reflect.KMutableProperty1

/**
 * A text property of the connection holding "key=value" lines.
 */
class PropertiesFieldComponent<D : ConnectionData> private constructor(private val prop: KMutableProperty1<D, String>,
                                                                       key: ModificationKey,
                                                                       initSettings: D,
                                                                       defaultProperties: List<Property>)
  : WrappedNamedComponent<D>(key) {
  private val propertyComponent = BdtPropertyComponent(
    prop.get(initSettings).ifBlank { defaultProperties.joinToString("\n") { "${it.name}=${it.value}" } })

  override val component: BdtPropertyComponent get() = propertyComponent

  override val value: String get() = propertyComponent.text

  /**
   * The entered properties by key, or null while the text does not parse.
   */
  val properties: Map<String, String>?
    get() = try {
      // Missing names or values become empty strings, and a repeated key keeps its last value.
      BdtPropertyComponent.parseProperties(value).associate { it.name.orEmpty() to it.value.orEmpty() }
    }
    catch (e: IllegalStateException) {
      null
    }

  /**
   * Sets each given key to its value, or removes it when the value is null; other lines stay as they are.
   */
  fun mergeConfig(config: Map<String, String?>) {
    val rest = config.toMutableMap()
    val lines = value.lines().mapNotNull { line ->
      val key = line.substringBefore('=', "").trim()
      if (key.isEmpty() || key !in rest) return@mapNotNull line
      // Only the first line of a merged key is rewritten, and it is dropped when the new value is
      // null. Later lines with that key stay as they are. For example, {a:"2", b:null, c:"3"} on
      // "a=1\nb=5\nx=9" gives "a=2\nx=9\nc=3".
      rest.remove(key)?.let { "$key=$it" }
    }
    val added = rest.mapNotNull { (key, newValue) -> newValue?.let { "$key=$it" } }
    // Trailing blank lines are removed so that added keys follow the last real line.
    propertyComponent.text = (lines.dropLastWhile { it.isBlank() } + added).joinToString("\n")
  }

  override val validators: List<ComponentValidator>
    get() = if (isVisible) listOfNotNull(getValidator(propertyComponent.textArea)) else emptyList()

  override fun init(conn: D) {
    // Unlike construction, a reload does not fall back to the defaults, so a blank stored value
    // shows an empty editor.
    propertyComponent.text = prop.get(conn)
  }

  override fun apply(conn: D) = prop.set(conn, value)

  override fun isModified(conn: D): Boolean = prop.get(conn) != value

  companion object {
    fun <D : ConnectionData> create(project: Project?,
                                    defaultProperties: List<Property>,
                                    prop: KMutableProperty1<D, String>,
                                    key: ModificationKey,
                                    initSettings: D,
                                    parentDisposable: Disposable): PropertiesFieldComponent<D> =
      PropertiesFieldComponent(prop, key, initSettings, defaultProperties).also {
        it.component.textArea.withValidator(parentDisposable) { text ->
          try {
            BdtPropertyComponent.parseProperties(text)
            null
          }
          catch (t: IllegalStateException) {
            t.message ?: t.toPresentableText()
          }
        }
      }
  }
}
