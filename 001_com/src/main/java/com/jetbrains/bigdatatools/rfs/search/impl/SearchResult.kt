/*
 * Describes one full-text search hit; both list renderers show its connName and fileName.
 */
package com.jetbrains.bigdatatools.rfs.search.impl

interface SearchResult {
  val query: String
  val connName: String
  val connId: String
  val name: String
  val snippet: String
  val fileName: String
  val text: String
  val id: String
  val header: String
}
