/*
 * Marker annotation with no members, retained at runtime for reflective lookup.
 */
package com.jetbrains.bigdatatools.monitoring

@Retention(AnnotationRetention.RUNTIME)
annotation class BrowseOnClick
