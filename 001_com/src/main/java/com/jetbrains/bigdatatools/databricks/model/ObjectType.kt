/*
 * The three object kinds that ObjectInfo can report; ObjectInfo defaults to NOTEBOOK.
 */
package com.jetbrains.bigdatatools.databricks.model

enum class ObjectType {
  NOTEBOOK,
  DIRECTORY,
  LIBRARY
}
