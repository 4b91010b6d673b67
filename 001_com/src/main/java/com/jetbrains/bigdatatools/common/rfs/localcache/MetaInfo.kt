/*
 * Schema parts and error messages kept alongside downloaded content.
 */
package com.jetbrains.bigdatatools.common.rfs.localcache

import com.jetbrains.bigdatatools.common.rfs.client.SchemaInfoPart
import java.io.Serializable

interface MetaInfo : Serializable {
  var scheme: List<SchemaInfoPart>
  var errors: List<String>
}
