/*
 * Callbacks a TokenFieldColumn invokes after a column token is added, removed or changed.
 */
package com.intellij.bigdatatools.visualization.charts.settings.ui

interface TokenFieldColumnListener {
  fun onAdd(field: TokenFieldColumn, token: TokenFieldColumnToken)
  fun onRemove(field: TokenFieldColumn, token: TokenFieldToken)
  fun onChange(field: TokenFieldColumn, token: TokenFieldColumnToken)
}
