/*
 * Key under which a DataFrame is stored in user data.
 */
package com.jetbrains.bigdatatools.common.data.dataframe

import com.intellij.openapi.util.Key

object DataFrameKeys {
  val DATA_FRAME: Key<DataFrame> = Key.create("bdt.data.frame")
}
