package com.intellij.bigdatatools.zeppelin.ztools.completion

/** A column that a completion offers: its name and type. */
data class ColumnInfo(val name: String, val type: ColumnType)
