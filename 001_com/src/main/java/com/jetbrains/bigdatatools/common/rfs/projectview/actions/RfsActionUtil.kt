/*
 * Helpers for file actions: pruning selected paths to the topmost ones, and building the text of a
 * delete confirmation.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import javax.swing.tree.TreePath

object RfsActionUtil {
  /**
   * Drops the paths that lie under another path of the list.
   */
  fun excludeNestedPaths(paths: List<TreePath>): List<TreePath> =
    paths.filter { path -> paths.none { other -> other !== path && other != path && other.isDescendant(path) } }

  fun filesAndDirectoriesString(fileInfos: List<FileInfo>): String {
    val dirs = fileInfos.count { it.isDirectory }
    val files = fileInfos.size - dirs
    return when {
      // A single entry is shown by name; otherwise the counts choose the message, and an empty
      // list gives the files message with 0.
      fileInfos.size == 1 -> fileInfos.first().name
      dirs == 0 -> MessagesBundle.message("rfs.files.count", files)
      files == 0 -> MessagesBundle.message("rfs.directories.count", dirs)
      else -> MessagesBundle.message("rfs.files.and.directories.count", files, dirs)
    }
  }

  fun deleteConfirmationMessage(fileInfos: List<FileInfo>): String =
    MessagesBundle.message("action.delete.confirmation", filesAndDirectoriesString(fileInfos))
}
