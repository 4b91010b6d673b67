/*
 * A search hit from full-text search over Zeppelin notes, exposed through the shared SearchElement
 * interface. The connection name and id are mutable so they can be filled in after the hit is
 * built.
 */
package com.intellij.bigdatatools.zeppelin.models.notebook

import com.intellij.bigdatatools.zeppelin.rfs.path.ZeppelinRfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.search.impl.SearchElement

data class ZeppelinFullTextSearchResult(override val id: String,
                                        override val fileName: String = "",
                                        override val query: String = "",
                                        override val name: String,
                                        override val snippet: String,
                                        override val text: String,
                                        override var connName: String = "",
                                        override var connId: String = "",
                                        override val header: String = "") : SearchElement {
  /** The found note: [name] is its server path. */
  override val rfsPath: RfsPath
    get() = ZeppelinRfsPath.createFromPath(name)

  /**
   * Always null, so a hit carries no file metadata.
   */
  override val fileInfo: FileInfo?
    get() = null
}
