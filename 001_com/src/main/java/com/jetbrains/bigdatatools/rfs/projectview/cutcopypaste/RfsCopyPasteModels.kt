/*
 * Reads whatever the clipboard holds under the rfs flavor and, if anything is there, passes its
 * file infos to RfsCopyPasteSupport.doPaste on a pooled thread, along with a callback that records
 * usage statistics.
 */
package com.jetbrains.bigdatatools.rfs.projectview.cutcopypaste

import com.intellij.ide.CopyPasteManagerEx
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.projectview.actions.RfsPaneActionsOwner
import com.jetbrains.bigdatatools.common.rfs.statistics.RfsConnectionUsageCollector
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import java.awt.datatransfer.DataFlavor

/**
 * The clipboard is queried with this flavor, which is keyed on the tree node class, to find copied
 * remote files.
 */
val rfsDataFlavor: DataFlavor = DataFlavor(DriverFileRfsTreeNode::class.java, "Files")

val supportedFlavors: Array<DataFlavor> = arrayOf(DataFlavor.stringFlavor, rfsDataFlavor)

/**
 * Yields null when the clipboard has nothing for rfsDataFlavor; non-null contents are cast to
 * TransferableDescriptor.
 */
fun getTransferableDescriptor(): TransferableDescriptor? =
  CopyPasteManagerEx.getInstanceEx().getContents(rfsDataFlavor) as TransferableDescriptor?



fun processTransferable(project: Project,
                        destInfo: FileInfo,
                        allowMove: Boolean = false,
                        pane: RfsPaneActionsOwner? = null): Boolean {
  val transferable = getTransferableDescriptor()
  if (transferable == null) return false

  // Entries with a null fileInfo are dropped, so the list can be empty even when a descriptor
  // exists.
  val pasteInfos = transferable.data.mapNotNull { it.fileInfo }
  // The paste runs off the calling thread, so returning true means only that it was scheduled, not
  // that it finished.
  executeOnPooledThread {
   RfsCopyPasteSupport.doPaste(pane, project, destInfo, pasteInfos,
                               RfsCopyPasteSupport.pasteTaskName("Copy-paste", pasteInfos, destInfo),
                               allowMove) {
      RfsConnectionUsageCollector.collectCopyPaste(destInfo, pasteInfos)
    }
  }

  return true
}
