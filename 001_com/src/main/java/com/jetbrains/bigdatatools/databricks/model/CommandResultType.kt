/*
 * Lists the kinds of result that CommandResult.resultType can hold.
 */
package com.jetbrains.bigdatatools.databricks.model

enum class CommandResultType {
  error,
  image,
  images,
  table,
  text
}
