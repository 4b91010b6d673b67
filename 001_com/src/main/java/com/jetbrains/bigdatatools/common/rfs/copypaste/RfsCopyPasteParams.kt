/*
 * Holds keys for the params maps passed to copy and upload operations.
 */
package com.jetbrains.bigdatatools.common.rfs.copypaste

object RfsCopyPasteParams {
  const val STORAGE_CLASS: String = "STORAGE_CLASS"
  const val FORCE_OVERWRITE: String = "FORCE_OVERWRITE"
}
