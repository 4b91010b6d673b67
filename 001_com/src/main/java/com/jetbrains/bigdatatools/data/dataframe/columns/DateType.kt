/*
 * String-based column type named "Date", declared as one shared object.
 */
package com.jetbrains.bigdatatools.data.dataframe.columns

object DateType : StringBasedType("Date")
