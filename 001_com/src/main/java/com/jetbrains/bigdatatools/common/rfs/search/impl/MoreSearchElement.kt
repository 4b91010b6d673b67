/*
 * A list entry that asks for the next page of results. It carries nextBatchId, shows the localized
 * "more" label as its file name, and leaves the other fields blank.
 */
package com.jetbrains.bigdatatools.common.rfs.search.impl

import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class MoreSearchElement(val nextBatchId: String) : SearchElement {
  /**
   * A placeholder path with a single empty segment.
   */
  override val rfsPath: RfsPath = RfsPath(listOf(""), false)

  override val name: String
    get() = ""

  override val fileName: String = MessagesBundle.message("search.view.item.more")

  override val text: String
    get() = ""

  override val fileInfo: Nothing?
    get() = null

  override val query: String
    get() = ""

  override val snippet: String
    get() = ""

  override val header: String
    get() = ""

  override val id: String
    get() = ""

  override val connName: String
    get() = ""

  override val connId: String
    get() = ""
}
