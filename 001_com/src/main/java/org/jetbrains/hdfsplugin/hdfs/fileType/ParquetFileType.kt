/*
 * Declares Parquet as a remote file type for .parquet files.
 */
package org.jetbrains.hdfsplugin.hdfs.fileType

import com.jetbrains.bigdatatools.common.rfs.fileType.RfsFileType

object ParquetFileType : RfsFileType("Parquet", listOf("parquet"))
