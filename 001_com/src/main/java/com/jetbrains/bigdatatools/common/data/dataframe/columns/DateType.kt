/*
 * Declares the string-based column type named Date.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

internal object DateType : StringBasedType("Date")
