package com.jetbrains.bigdatatools.common.util

/**
 * Marks a feature as internal
 */
interface InternalFeature
