/*
 * Runs a full-text search over every driver of a project and returns the merged hits as a promise.
 * The driver list is read on the calling thread, and the searches run on a pooled thread that
 * completes the promise. goToFound passes a chosen hit to the project's file viewer manager.
 */
package com.jetbrains.bigdatatools.rfs.search.impl

import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.rfs.driver.manager.DriverManager
import com.jetbrains.bigdatatools.rfs.view.FileTypeViewerManager
import com.jetbrains.bigdatatools.util.BdtAsyncPromise
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import org.jetbrains.concurrency.AsyncPromise

object BdtConnectionSearcher {
  fun searchQueryInAllConfections(project: Project, query: String): AsyncPromise<List<SearchResult>> {
    val connections = DriverManager.getDrivers(project)
    val promise = BdtAsyncPromise<List<SearchResult>>()
    executeOnPooledThread {
      // A blank query resolves to an empty list without asking any driver.
      if (query.isBlank()) {
        promise.setResult(listOf())
        return@executeOnPooledThread
      }
      try {
        // Hits are joined in driver order. A throw from any driver fails the whole promise and
        // drops the hits already gathered.
        val res = connections.flatMap { driver -> driver.fullTextSearch(query) }
        promise.setResult(res)
      }
      catch (t: Throwable) {
        promise.setError(t)
      }
    }
    return promise
  }

  fun goToFound(searchResult: SearchResult, project: Project) {
    FileTypeViewerManager.getInstance(project).openSearchResult(searchResult)
  }
}
