/*
 * Marker annotation with no members, kept at runtime.
 */
package com.jetbrains.bigdatatools.common.table.renderers

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.RUNTIME)
annotation class UnixtimeRendering
