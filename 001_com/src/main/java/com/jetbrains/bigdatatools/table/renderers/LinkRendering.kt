/*
 * Marker annotation kept at runtime so reflection can detect it.
 */
package com.jetbrains.bigdatatools.table.renderers

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(value = AnnotationRetention.RUNTIME)
annotation class LinkRendering
