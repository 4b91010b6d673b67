/*
 * A parameterless marker annotation, allowed only on properties and fields.
 */
package com.jetbrains.bigdatatools.settings

import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Target

@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class DoNotSerialize()
