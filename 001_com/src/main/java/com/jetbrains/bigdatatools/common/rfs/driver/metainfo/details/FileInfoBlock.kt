/*
 * Holds one titled group of the details view; the three callbacks default to null, and
 * FileInfoDetailsBase builds its block without them.
 */
package com.jetbrains.bigdatatools.common.rfs.driver.metainfo.details

import javax.swing.JComponent

data class FileInfoBlock(val title: String,
                         val component: JComponent,
                         val isModified: (() -> Boolean)? = null,
                         val apply: (() -> Unit)? = null,
                         val revert: (() -> Unit)? = null)
