/*
 * Keeps the list of connections and persists it. In memory, the list holds the concrete
 * ConnectionData subclasses. In stored state, each connection is packed into an
 * ExtendedConnectionData holding its class name and a map from property name to JSON. getState
 * packs through reflection over the public mutable properties not declared on ConnectionData, and
 * loadState unpacks the same way. Stored keys that match no current property go to unhandledProps
 * and are written back on the next save, so they survive a round trip. All access to the list is
 * synchronized on the instance.
 */
package com.jetbrains.bigdatatools.common.settings

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.util.BdtJson
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KVisibility
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaType

abstract class ConnectionSettingsBase : PersistentStateComponent<ConnectionSettingsBase.State> {
  class State(var connections: MutableList<ExtendedConnectionData> = mutableListOf())

  /**
   * Entries are unique by innerId; addConnection keeps this rule.
   */
  private val connections = mutableListOf<ConnectionData>()

  @Synchronized
  fun getConnections(): List<ConnectionData> = connections.toList()

  @Synchronized
  fun addConnection(conn: ConnectionData) {
    /**
     * Replaces any entry with the same innerId, so adding an edited copy updates the connection
     * instead of duplicating it; the replacement moves to the end of the list.
     */
    connections.removeIf { it.innerId == conn.innerId }
    connections.add(conn)
  }

  @Synchronized
  fun removeConnection(conn: ConnectionData): Boolean = connections.removeIf { it.innerId == conn.innerId }

  @Synchronized
  override fun getState(): State = State(connections.mapTo(mutableListOf()) { packData(it) })

  @Synchronized
  override fun loadState(state: State) {
    // Replaces the whole list; it does not merge with what is already loaded.
    connections.clear()
    state.connections.forEach { packed ->
      try {
        connections.add(unpackData(packed))
      }
      catch (t: Throwable) {
        // A connection that fails to unpack, for example because its class cannot be found, is
        // logged and skipped, so the other connections still load.
        logger.warn("Cannot load connection ${packed.name} (${packed.fqn})", t)
      }
    }
  }

  open fun unpackData(conn: ConnectionData): ConnectionData {
    // Data that is not packed passes through unchanged; packed data is rebuilt and then migrated,
    // after all of its properties are set.
    val packed = conn as? ExtendedConnectionData ?: return conn
    return unpack(packed).also { it.migrate() }
  }

  companion object {
    private val logger = Logger.getInstance(ConnectionSettingsBase::class.java)

    /**
     * Copies by packing and then unpacking, so the copy shares no property objects read from JSON
     * with the original, and it keeps only what packing keeps.
     */
    internal fun <D : ConnectionData> copyOf(conn: D): D {
      @Suppress("UNCHECKED_CAST")
      return unpack(packData(conn)) as D
    }

    private fun unpack(packed: ExtendedConnectionData): ConnectionData {
      // The class named by fqn is loaded through this class's loader and needs a no-argument
      // constructor.
      val clazz = Class.forName(packed.fqn, true, ConnectionSettingsBase::class.java.classLoader)
      val data = clazz.getDeclaredConstructor().newInstance() as ConnectionData
      // Base properties are copied first; the extended properties below are set on top of them.
      data.copyFrom(packed)
      val properties = serializableProperties(data)
      // Keys that match no current property, such as one from a property since removed, are kept
      // in unhandledProps. Each is parsed as generic JSON, or kept as the raw string if that parse
      // fails, so that packData can write it back.
      packed.extended.filterKeys { key -> properties.none { it.name == key } }.forEach { (key, json) ->
        data.unhandledProps[key] = try { BdtJson.fromJson(json, Any::class.java) } catch (t: Throwable) { json }
      }
      // Each property is read on its own: one that fails to parse keeps its constructed value, is
      // logged, and the rest still load.
      properties.forEach { prop ->
        val json = packed.extended[prop.name] ?: return@forEach
        try {
          prop.setter.call(data, BdtJson.fromJson(json, prop.returnType.javaType))
        }
        catch (t: Throwable) {
          logger.warn("Cannot read ${prop.name} of ${packed.fqn}", t)
        }
      }
      return data
    }

    private fun packData(conn: ConnectionData): ExtendedConnectionData {
      val extended = LinkedHashMap<String, String>()
      // Unhandled values are written first, so a current property of the same name overwrites
      // them.
      conn.unhandledProps.forEach { (key, value) -> extended[key] = BdtJson.toJson(value) }
      serializableProperties(conn).forEach { prop ->
        try {
          extended[prop.name] = BdtJson.toJson(prop.getter.call(conn))
        }
        catch (t: Throwable) {
          logger.warn("Cannot write ${prop.name} of ${conn.javaClass.name}", t)
        }
      }
      // Base properties are copied onto the packed object, and unhandledProps is cleared there
      // because its values already live in extended.
      return ExtendedConnectionData(fqn = conn.javaClass.name, extended = extended).copyFrom(conn).also { it.unhandledProps.clear() }
    }

    /**
     * Names of ConnectionData's own members; subclass properties with these names are left to
     * copyFrom instead of JSON.
     */
    private val baseProperties = ConnectionData::class.memberProperties.map { it.name }.toSet()

    /**
     * Keeps public var properties outside the base set. A DoNotSerialize mark on either the
     * property or its backing field excludes the property.
     */
    private fun serializableProperties(conn: ConnectionData): List<KMutableProperty1<*, *>> =
      conn::class.memberProperties
        .filterIsInstance<KMutableProperty1<*, *>>()
        .filter { it.visibility == KVisibility.PUBLIC && it.name !in baseProperties }
        .filter { it.findAnnotation<DoNotSerialize>() == null && it.javaField?.isAnnotationPresent(DoNotSerialize::class.java) != true }
  }
}
