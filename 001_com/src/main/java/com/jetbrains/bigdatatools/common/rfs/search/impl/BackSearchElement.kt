/*
 * A list entry for going up one level from a search result: it keeps the given path, shows a back
 * icon and the name "..", and leaves the other text fields blank with no file info.
 */
package com.jetbrains.bigdatatools.common.rfs.search.impl

import com.intellij.icons.AllIcons
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import javax.swing.Icon

class BackSearchElement(override val rfsPath: RfsPath) : SearchElement {
  /**
   * The `!!` makes construction throw for a path without a parent, so a root path must not be
   * passed in.
   */
  val parentPath = rfsPath.parent!!

  override val name: String
    get() = ".."

  override val text: String
  get() = ""

  override val fileInfo: Nothing?
    get() = null

  override val fileName: String
    get() = ""

  override val icon: Icon
    get() = AllIcons.Actions.Back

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
