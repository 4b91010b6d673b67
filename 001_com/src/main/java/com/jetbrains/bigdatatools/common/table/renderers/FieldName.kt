/*
 * Runtime-visible annotation that attaches a name string to a field.
 */
package com.jetbrains.bigdatatools.common.table.renderers

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class FieldName(val name: String)
