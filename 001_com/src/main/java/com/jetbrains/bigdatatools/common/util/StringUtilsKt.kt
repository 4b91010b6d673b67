/*
 * Extension functions that split, wrap and affix strings, plus helpers that render bytes and
 * colors as hex text.
 */
@file:JvmName("StringUtilsKt")

package com.jetbrains.bigdatatools.common.util

import java.awt.Color

/**
 * Blank parts are removed after splitting, so "a,,b" split on ',' gives [a, b], while limit still
 * counts the removed parts.
 */
fun String.splitNoBlank(delimiters: CharArray,
                        ignoreCase: Boolean = false,
                        limit: Int = 0): List<String> = split(
  delimiters = delimiters,
  ignoreCase = ignoreCase,
  limit = limit).filter { !it.isBlank() }


/**
 * Each byte becomes two lowercase hex digits, so [0x0A, -1] gives "0aff".
 */
fun ByteArray.toHexString(): String = this.joinToString("") { "%02x".format(it) }

fun String.htmlWrap(): String = "<html>${replace("\n", "<br/>")}</html>"
fun String.prefixIfNot(prefix: String): String = if (startsWith(prefix)) this else (prefix + this)
fun String.suffixIfNot(suffix: String): String = if (endsWith(suffix)) this else (this + suffix)

/**
 * Alpha is dropped and the digits are uppercase, so Color(255, 0, 16) gives "#FF0010".
 */
fun getColorHexString(color: Color) = String.format("#%02X%02X%02X", color.red, color.green, color.blue)
