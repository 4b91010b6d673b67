/*
 * Appends "/" unless the string is empty or already ends with one.
 */
package com.jetbrains.bigdatatools.rfs.util

fun String.withSlash() = this + if (!this.endsWith("/") && this != "") "/" else ""
@JvmName("withSlashOf")
fun withSlash(path: String) = path.withSlash()
