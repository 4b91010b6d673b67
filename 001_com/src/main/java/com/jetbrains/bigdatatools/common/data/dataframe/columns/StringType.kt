/*
 * Single shared string type; any union yields this type again.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

object StringType : StringBasedType("String")
