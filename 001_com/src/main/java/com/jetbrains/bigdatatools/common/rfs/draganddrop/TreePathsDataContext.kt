/*
 * Exposes dropped tree paths as a data context whose only answer is the navigatable array used to
 * open sources.
 */
package com.jetbrains.bigdatatools.common.rfs.draganddrop

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.pom.Navigatable
import com.intellij.util.ui.tree.TreeUtil
import javax.swing.tree.TreePath

class TreePathsDataContext(val paths: Array<TreePath>) : DataContext {
  override fun getData(dataId: String): Any? {
    if (CommonDataKeys.NAVIGATABLE_ARRAY.`is`(dataId)) {
      val navigatables: MutableList<Navigatable> = ArrayList()
      for (path in paths) {
        val node = path.getLastPathComponent()
        val userObject = TreeUtil.getUserObject(node)
        // A node's user object wins over the node itself; paths with neither are skipped.
        if (userObject is Navigatable) {
          navigatables.add(userObject)
        }
        else if (node is Navigatable) {
          navigatables.add(node)
        }
      }
      // An empty result gives null rather than an empty array.
      return if (navigatables.isEmpty()) null else navigatables.toTypedArray()
    }
    return null
  }
}
