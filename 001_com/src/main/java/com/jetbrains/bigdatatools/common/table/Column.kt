/*
 * Annotation holding a column name, kept at runtime so reflection can read it.
 */
package com.jetbrains.bigdatatools.common.table

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.RUNTIME)
annotation class Column(val name: String)
