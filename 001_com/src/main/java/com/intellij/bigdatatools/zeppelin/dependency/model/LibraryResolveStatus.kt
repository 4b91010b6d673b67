/*
 * Three resolve outcomes that a library entry can carry as its status.
 */
package com.intellij.bigdatatools.zeppelin.dependency.model

enum class LibraryResolveStatus {
  SUCCESS,
  FAILED,
  UNKNOWN
}
