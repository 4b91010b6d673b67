/*
 * Metadata whose pretty-printed form is a fixed string supplied at construction, paired with a
 * schema.
 */
package com.jetbrains.bigdatatools.rfs.localcache

import com.jetbrains.bigdatatools.rfs.client.SchemaInfoPart

open class SimpleMetaInfo(private val data : String, override val scheme: Collection<SchemaInfoPart>) : MetaInfo {

  override fun prettyPrint(): String = data
}
