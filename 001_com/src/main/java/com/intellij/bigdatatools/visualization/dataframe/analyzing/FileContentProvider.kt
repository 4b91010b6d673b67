/*
 * Supplies file content part by part; hasNextPart tells whether another part remains.
 */
package com.intellij.bigdatatools.visualization.dataframe.analyzing

interface FileContentProvider {
  fun hasNextPart(): Boolean

  fun getNextPart(): String
}
