/*
 * Registers the CSV type for names ending in .csv or .tsv, ignoring case.
 */
package com.jetbrains.bigdatatools.common.rfs.fileType

object CsvFileType : RfsFileType("CSV", listOf("csv", "tsv"))
