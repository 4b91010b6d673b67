package com.intellij.bigdatatools.zeppelin.ztools.completion

/** The type of a column, by its Spark name ("StringType"). */
open class ColumnType(val typeName: String)
