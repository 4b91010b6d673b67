/*
 * Base for types whose display name is fixed by the constructor argument.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

abstract class NamedType<T>(override val presentableName: String) : Type<T>()
