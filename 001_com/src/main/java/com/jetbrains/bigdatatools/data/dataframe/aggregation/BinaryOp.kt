/*
 * Names the type of a function that combines two values of one type.
 */
package com.jetbrains.bigdatatools.data.dataframe.aggregation

typealias BinaryOp<T> = (T, T) -> T
