/*
 * Time values are kept as strings, with StringBasedType behaviour unchanged.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

object TimeType : StringBasedType("Time")
