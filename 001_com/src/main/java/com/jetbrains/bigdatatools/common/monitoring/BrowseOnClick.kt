/*
 * A marker annotation that is kept at runtime, so reflection can find it.
 */
package com.jetbrains.bigdatatools.common.monitoring

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.RUNTIME)
annotation class BrowseOnClick
