/*
 * Runtime-retained annotation carrying a property name in maxPropertyName.
 */
package com.jetbrains.bigdatatools.common.table.renderers

@Retention(AnnotationRetention.RUNTIME)
annotation class ProgressRendering(val maxPropertyName: String)
