/*
 * Callback that receives a single Boolean flag: expanded or collapsed.
 */
package com.jetbrains.bigdatatools.ui

interface ExpandListener {
  fun expand(expanded: Boolean)
}
