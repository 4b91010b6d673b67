package org.jetbrains.hdfsplugin.highlight.condition

/**
 * A part of an [HdfsPath]: a [ConstantElement] or a [VariableElement].
 */
interface HdfsPathElement
