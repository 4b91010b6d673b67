package com.intellij.bigdatatools.zeppelin.ztools

/**
 * The minor number of a server version such as "0.10.1" (10); the server's major number is still 0.
 */
internal val String.versionInt: Int
  get() = split('.').getOrNull(1)?.toIntOrNull() ?: 0
