/*
 * Abstract Type base whose presentableName is supplied by its constructor.
 */
package com.jetbrains.bigdatatools.data.dataframe.columns

internal abstract class NamedType<T>(override val presentableName: String) : Type<T>()
