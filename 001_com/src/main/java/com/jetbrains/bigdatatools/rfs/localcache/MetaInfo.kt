/*
 * Serializable metadata for cached content: schema parts plus a printable description.
 */
package com.jetbrains.bigdatatools.rfs.localcache

import com.jetbrains.bigdatatools.rfs.client.SchemaInfoPart
import java.io.Serializable

interface MetaInfo : Serializable {
  val scheme: Collection<SchemaInfoPart>
  fun prettyPrint(): String
}
