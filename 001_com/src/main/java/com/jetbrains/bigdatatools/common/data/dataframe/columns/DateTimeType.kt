/*
 * Declares the string-based column type named DateTime.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

internal object DateTimeType : StringBasedType("DateTime")
