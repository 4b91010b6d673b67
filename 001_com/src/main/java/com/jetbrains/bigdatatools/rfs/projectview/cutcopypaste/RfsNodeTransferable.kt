/*
 * Wraps a TransferableDescriptor for the clipboard, offering it whole under rfsDataFlavor and as
 * plain text.
 */
package com.jetbrains.bigdatatools.rfs.projectview.cutcopypaste

import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import java.awt.datatransfer.UnsupportedFlavorException
import java.io.File

class RfsNodeTransferable(val data: TransferableDescriptor) : Transferable {
  override fun getTransferData(flavor: DataFlavor?) = when (flavor) {
    rfsDataFlavor -> data
    // The text is the nodes' external paths joined by File.pathSeparator. Nodes lacking file info
    // or a path are skipped.
    DataFlavor.stringFlavor -> data.data.mapNotNull { it.fileInfo?.externalPath }.joinToString(File.pathSeparator)
    else -> throw UnsupportedFlavorException(flavor)
  }

  override fun isDataFlavorSupported(flavor: DataFlavor?): Boolean = supportedFlavors.contains(flavor)

  override fun getTransferDataFlavors(): Array<DataFlavor> = supportedFlavors
}
