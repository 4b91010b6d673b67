/*
 * Annotation kept at runtime that attaches a column name to an element.
 */
package com.jetbrains.bigdatatools.table

@Retention(AnnotationRetention.RUNTIME)
annotation class Column(val name: String)
