package com.intellij.bigdatatools.notebooks.core.impl.nbformat

/**
 * A column of a table result, as a server names it.
 */
data class SchemaColumn(val name: String)
