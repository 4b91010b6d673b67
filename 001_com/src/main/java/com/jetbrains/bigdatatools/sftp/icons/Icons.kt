/*
 * Holds the SFTP icon, loaded once from the plugin resources.
 */
package com.jetbrains.bigdatatools.sftp.icons

import com.intellij.openapi.util.IconLoader

import javax.swing.Icon

object Icons {
  val SFTP_ICON: Icon = IconLoader.getIcon("/icons/sftp.svg")
}
