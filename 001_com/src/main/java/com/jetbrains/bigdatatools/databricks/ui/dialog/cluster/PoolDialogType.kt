/*
 * Says whether a pool dialog creates an entry or edits one.
 */
package com.jetbrains.bigdatatools.databricks.ui.dialog.cluster

enum class PoolDialogType {
  NEW, EDIT
}
