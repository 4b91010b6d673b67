/*
 * Runtime-retained marker annotation with no parameters, so reflection can read it.
 */
package com.jetbrains.bigdatatools.common.table.renderers

@Retention(AnnotationRetention.RUNTIME)
annotation class NoRendering
