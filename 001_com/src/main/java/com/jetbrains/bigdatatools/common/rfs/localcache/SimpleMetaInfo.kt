/*
 * Mutable MetaInfo holding schema parts and error strings, both empty by default.
 */
package com.jetbrains.bigdatatools.common.rfs.localcache

import com.jetbrains.bigdatatools.common.rfs.client.SchemaInfoPart

open class SimpleMetaInfo(override var scheme: List<SchemaInfoPart> = emptyList(),
                          override var errors: List<String> = emptyList()) : MetaInfo
