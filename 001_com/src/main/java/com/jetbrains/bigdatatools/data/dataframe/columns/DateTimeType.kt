/*
 * String-based column type named "DateTime", declared as one shared object.
 */
package com.jetbrains.bigdatatools.data.dataframe.columns

object DateTimeType : StringBasedType("DateTime")
