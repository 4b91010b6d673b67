/*
 * Lets a node supply its own double-click handling, reporting a Boolean.
 */
package com.jetbrains.bigdatatools.rfs.tree.node

interface CustomDoubleClickable {
  fun onDoubleClick(): Boolean
}
