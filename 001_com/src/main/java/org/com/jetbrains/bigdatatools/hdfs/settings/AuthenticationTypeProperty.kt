/*
 * Hand-written mutable property reference that reads and writes HdfsPropertySource values on
 * connection data, which stores only the source's id. Reads go through invoke or get, which look
 * the stored id up with HdfsPropertySource.getById. Writes go through set, which stores the
 * source's id. The reflection metadata is fixed, and getter, setter, call and callBy are not
 * supported, so callers must use get, set or invoke.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KParameter
import kotlin.reflect.KProperty1
import kotlin.reflect.KType
import kotlin.reflect.KTypeParameter
import kotlin.reflect.KVisibility
import kotlin.reflect.full.createType

import org.jetbrains.hdfsplugin.hdfs.settings.HdfsJavaConnectionData
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsPropertySource

object AuthenticationTypeProperty : KMutableProperty1<HdfsJavaConnectionData, HdfsPropertySource> {
  override val annotations: List<Annotation> = emptyList()
  override val isAbstract: Boolean = false
  override val isConst: Boolean = false
  override val isFinal: Boolean = false
  override val isLateinit: Boolean = false
  override val isOpen: Boolean = false
  override val isSuspend: Boolean = false
  override val name: String = "authenticationType"
  override val visibility: KVisibility? = null

  /**
   * Throws on every access, as does setter, so anything that reads or writes through getter or
   * setter fails with UnsupportedOperationException.
   */
  override val getter: KProperty1.Getter<HdfsJavaConnectionData, HdfsPropertySource>
    get() = throw UnsupportedOperationException()

  override val setter: KMutableProperty1.Setter<HdfsJavaConnectionData, HdfsPropertySource>
    get() = throw UnsupportedOperationException()

  override val parameters: List<KParameter>
    get() = emptyList()

  override val returnType: KType
    get() = String::class.createType()

  override val typeParameters: List<KTypeParameter>
    get() = emptyList()

  override fun call(vararg args: Any?): Nothing = throw UnsupportedOperationException()

  override fun callBy(args: Map<KParameter, Any?>): Nothing = throw UnsupportedOperationException()

  override fun invoke(data: HdfsJavaConnectionData): HdfsPropertySource = get(data)

  override fun getDelegate(data: HdfsJavaConnectionData): Nothing? = null

  /**
   * Converts on every read, and no source object is cached.
   */
  override operator fun get(data: HdfsJavaConnectionData): HdfsPropertySource =
      data.authenticationType.let { HdfsPropertySource.getById(it) }

  override operator fun set(data: HdfsJavaConnectionData, source: HdfsPropertySource) {
    data.authenticationType = source.id
  }
}
