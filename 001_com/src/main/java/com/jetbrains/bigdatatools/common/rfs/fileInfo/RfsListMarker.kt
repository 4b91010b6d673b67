/*
 * Wraps a possibly null marker string; equality compares that string.
 */
package com.jetbrains.bigdatatools.common.rfs.fileInfo

data class RfsListMarker(val marker: String?)
