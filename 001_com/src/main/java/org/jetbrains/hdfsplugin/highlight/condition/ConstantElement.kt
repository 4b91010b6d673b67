package org.jetbrains.hdfsplugin.highlight.condition

/**
 * A part of a path whose text is known.
 */
data class ConstantElement(val text: String) : HdfsPathElement
