/*
 * Declares a marker annotation for properties and fields; runtime retention lets reflection detect
 * it on loaded classes.
 */
package com.jetbrains.bigdatatools.common.settings

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class DoNotSerialize
