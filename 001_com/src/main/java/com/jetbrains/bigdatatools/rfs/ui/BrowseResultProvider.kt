/*
 * Declares something that supplies a browse result and an optional new name.
 */
package com.jetbrains.bigdatatools.rfs.ui

interface BrowseResultProvider {
  val newName: String?

  val browseResult: BrowseResult
}
