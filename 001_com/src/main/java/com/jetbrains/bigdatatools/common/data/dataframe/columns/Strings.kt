/*
 * Trims a value and removes one matching pair of single or double quotes.
 */
package com.jetbrains.bigdatatools.common.data.dataframe.columns

fun stripQuotes(value: String): String {
  val trimmed = value.trim()
  if (trimmed.length >= 2 && (trimmed.first() == '"' || trimmed.first() == '\'') && trimmed.last() == trimmed.first()) {
    return trimmed.substring(1, trimmed.length - 1).trim()
  }
  return trimmed
}
