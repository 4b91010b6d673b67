/*
 * Holds one batch of search elements, an optional id for the next batch and an optional error.
 */
package com.jetbrains.bigdatatools.common.rfs.search.impl

import com.jetbrains.bigdatatools.common.filestorages.search.StorageSearchElement
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo

data class SearchResult(val results: List<SearchElement>,
                        val nextBatchId: String? = null,
                        val error: Throwable? = null) {
  companion object {
    val empty = SearchResult(listOf())

    fun ofFileInfos(query: String, files: List<FileInfo>): SearchResult {
      // Each file becomes a storage element bound to the query, its driver, path and info, with no
      // next batch and no error.
      return SearchResult(files.map { StorageSearchElement(query, it.driver, it.path, it) }, null, null)
    }

    fun ofError(t: Throwable) = SearchResult(listOf(), null, t)

  }
}
