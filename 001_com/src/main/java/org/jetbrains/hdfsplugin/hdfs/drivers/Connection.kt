/*
 * Groups a Hadoop file system with its home path, user identity and configuration in one
 * file-private value.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers

import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.FileSystem
import org.apache.hadoop.security.UserGroupInformation

private data class Connection(
        val fs: FileSystem,
        val home: String,
        val ugi: UserGroupInformation,
        val config: Configuration
)
