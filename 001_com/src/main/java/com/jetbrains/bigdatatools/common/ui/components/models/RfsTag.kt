/*
 * Mutable key/value tag. toMap keeps the last value when a key repeats.
 */
package com.jetbrains.bigdatatools.common.ui.components.models

data class RfsTag(var key: String, var value: String)

fun List<RfsTag>.toMap(): Map<String, String> = associate { it.key to it.value }
