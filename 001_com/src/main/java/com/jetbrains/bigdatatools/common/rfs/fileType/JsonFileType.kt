/*
 * Registers the JSON type for file names that end in .json.
 */
package com.jetbrains.bigdatatools.common.rfs.fileType

object JsonFileType : RfsFileType("JSON", listOf("json"))
