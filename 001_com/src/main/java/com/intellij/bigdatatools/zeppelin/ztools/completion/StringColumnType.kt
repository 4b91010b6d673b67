/*
 * Single shared column type instance whose type name is StringType.
 */
package com.intellij.bigdatatools.zeppelin.ztools.completion

object StringColumnType : ColumnType("StringType")
