/*
 * One search hit in a remote file system: its path, optional file info and icon, the query with
 * the matching snippet and header, and the connection it came from.
 */
package com.jetbrains.bigdatatools.common.rfs.search.impl

import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import javax.swing.Icon

interface SearchElement {
  val rfsPath: RfsPath
  val name: String
  val fileName: String
  val text: String
  val fileInfo: FileInfo?
  val icon: Icon?
    get() = null
  val query: String
  val snippet: String
  val header: String
  val id: String
  val connName: String
  val connId: String
}
