/*
 * Builds a child path from a FileInfo's name and directory flag.
 */
@file:JvmName("RfsPathKt")

package com.jetbrains.bigdatatools.rfs.driver

fun RfsPath.child(info: FileInfo): RfsPath {
  return child(info.name, info.isDirectory)
}
