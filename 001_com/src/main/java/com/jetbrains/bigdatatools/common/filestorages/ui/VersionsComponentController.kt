/*
 * Shows a paged table of the stored versions of one path, with toolbar buttons to upload,
 * download, delete, restore and compare versions. Each row is a VersionsObject: a real version
 * carries an rfsObjectInfo, and at most one trailing row carries only a batch id and acts as a
 * "load more" entry. updateTable fetches one page from versionController on a pooled thread and
 * applies the result on the UI thread through invokeLater. The first page loads when the panel is
 * first shown, and the upload, delete and restore actions reload from the first page afterwards.
 */
package com.jetbrains.bigdatatools.common.filestorages.ui

import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.AnActionButton
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ListTableModel
import com.intellij.util.ui.UIUtil
import com.jetbrains.bigdatatools.common.filestorages.storage.MultibucketDriverBase
import com.jetbrains.bigdatatools.common.filestorages.storage.version.CloudStorageController
import com.jetbrains.bigdatatools.common.monitoring.list.extension.ListErrorHandler
import com.jetbrains.bigdatatools.common.rfs.copypaste.RfsCopyPasteManager
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.ui.onFirstShow
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.SizeUtils
import com.jetbrains.bigdatatools.common.util.TimeUtils
import com.jetbrains.bigdatatools.util.executeOnPooledThread
import com.jetbrains.bigdatatools.util.invokeLater
import java.awt.BorderLayout
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JPanel

class VersionsComponentController(private val project: Project,
                                  private val driver: MultibucketDriverBase,
                                  private val versionController: CloudStorageController,
                                  private val rfsPath: RfsPath,
                                  private val parentDisposable: Disposable) {
  /**
   * Column order as shown in the table; every column renders plain strings and none is editable.
   */
  private val columnInfos: Array<ColumnInfo<VersionsObject, String>> = arrayOf(VersionIdColumn(),
                                                                               LastModifiedColumn(),
                                                                               SizeColumn(),
                                                                               StorageClassColumn())

  /**
   * Starts empty; updateTable either replaces the item list or appends a page to it.
   */
  private val tableModel = ListTableModel<VersionsObject>(columnInfos, ArrayList())
  private val table = TableView(tableModel).apply {
    background = UIUtil.getTextFieldBackground()
    emptyText.text = MessagesBundle.message("rfs.version.table.empty")
  }

  private val component = JPanel(BorderLayout()).apply {
    background = UIUtil.getTextFieldBackground()

    add(createTableDecorator(), BorderLayout.CENTER)
    // Loading waits until the panel is actually displayed, so building the controller does not
    // query storage.
    onFirstShow {
      updateTable()
    }
  }

  init {
    // A row carrying a next batch id works as a "load more" entry.
    table.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        val row = table.rowAtPoint(e.point)
        // rowAtPoint gives -1 for a click below the last row or outside any row.
        if (row == -1) return
        // Version rows have a null nextButchId, so clicking them does nothing here; the load-more
        // row passes its id so the next page is appended instead of the table being cleared.
        table.getRow(row)?.nextButchId?.let { updateTable(it) }
      }
    })
  }

  fun getComponent(): JPanel = component

  /**
   * Only the extra actions are offered; the decorator's standard up, down, add and remove buttons
   * are turned off.
   */
  private fun createTableDecorator(): JPanel =
    ToolbarDecorator.createDecorator(table).disableUpAction().disableDownAction().disableAddAction().disableRemoveAction()
      .addExtraAction(object : AnActionButton(MessagesBundle.message("rfs.version.table.action.upload"), AllIcons.Actions.Upload), DumbAware {
        override fun actionPerformed(e: AnActionEvent) {
          // Passes the FORCE_OVERWRITE flag so the chosen local file is sent to rfsPath itself,
          // then reloads the listing from the first page.
          RfsCopyPasteManager.chooseAndUploadFromDisk(project, driver, rfsPath, mapOf("FORCE_OVERWRITE" to true))
          updateTable()
        }

        override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
      })
      .addExtraAction(object : AnActionButton(MessagesBundle.message("rfs.version.table.action.download"),
                                              AllIcons.Actions.Download), DumbAware {
        override fun actionPerformed(e: AnActionEvent) {
          // The load-more row has no rfsObjectInfo and is dropped, so selecting only that row
          // yields an empty list.
          val files = table.selectedObjects.mapNotNull {
            if (it.rfsObjectInfo != null) versionController.createVersionFileInfo(rfsPath, it.rfsObjectInfo)
            else null
          }
          RfsCopyPasteManager.chooseTargetAndDownload(project, files)
        }

        override fun updateButton(e: AnActionEvent) {
          super.updateButton(e)
          // Enabled for exactly one selected row, which may still be the load-more row.
          e.presentation.isEnabled = table.selectedObjects.size == 1
        }


        override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
      })

      .addExtraAction(object : AnActionButton(MessagesBundle.message("rfs.version.table.action.delete"), AllIcons.Actions.GC), DumbAware {
        override fun actionPerformed(e: AnActionEvent) {
          // Infos are collected on the UI thread before the work moves to a pooled thread, where
          // versions are deleted one at a time in selection order.
          val infos = table.selectedObjects.mapNotNull { it.rfsObjectInfo }
          executeOnPooledThread {
            try {
              infos.forEach { rfsObjectInfo -> versionController.deleteVersion(rfsObjectInfo) }
            }
            finally {
              // Runs in finally so the table reloads even when a deletion throws; versions after
              // the failing one are not deleted.
              invokeLater { updateTable() }
            }
          }
        }

        override fun updateButton(e: AnActionEvent) {
          super.updateButton(e)

          // Needs a non-empty selection that does not include the first table row.
          e.presentation.isEnabled = table.selectedObjects.isNotEmpty() && table.selectedRows.none { it == 0 }
        }

        override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
      })


      .addExtraAction(object : AnActionButton(MessagesBundle.message("rfs.version.table.action.restore"), AllIcons.Actions.Restart),
                      DumbAware {
        override fun actionPerformed(e: AnActionEvent) {
          // Does nothing when nothing is selected or the selection is the load-more row.
          table.selectedObject?.rfsObjectInfo?.let { selectedObject ->
            val file = versionController.createVersionFileInfo(rfsPath, selectedObject)
            // Copies the chosen version back onto rfsPath with FORCE_OVERWRITE, keeping the source
            // version (deleteSource = false).
            RfsCopyPasteManager.copySingle(project = project,
                                           source = file,
                                           target = driver,
                                           targetDir = rfsPath,
                                           params = mapOf("FORCE_OVERWRITE" to true),
                                           deleteSource = false)
            updateTable()
          }
        }

        override fun updateButton(e: AnActionEvent) {
          super.updateButton(e)
          // Same first-row exclusion as delete, but limited to a single selected row.
          e.presentation.isEnabled = table.selectedObjects.size == 1 && table.selectedRows.none { it == 0 }
        }

        override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
      })
      .addExtraAction(RfsVersionDiffActionButton(project, table, versionController, driver, rfsPath))
      .createPanel()

  /**
   * A null batchId means a fresh load from the first page; a non-null one appends the page that
   * follows.
   */
  private fun updateTable(batchId: String? = null) {
    // Skips any work once the owner is disposed.
    if (Disposer.isDisposed(parentDisposable)) return
    if (batchId == null) tableModel.items = ArrayList()

    // Removes the existing load-more row before fetching, so at most one exists and it stays last.
    // Example: 20 versions plus the more row make 21 items; clicking it removes index 20, then up
    // to 20 more versions and possibly a new more row are appended.
    val rowToDelete = tableModel.items.indexOfFirst { it.nextButchId != null }
    if (rowToDelete != -1) {
      tableModel.removeRow(rowToDelete)
    }
    executeOnPooledThread {
      val versionBatch = try {
        versionController.getVersions(rfsPath, batchId, VERSIONS_PAGE_SIZE)
      }
      catch (t: Throwable) {
        invokeLater {
          tableModel.items = ArrayList()
          ListErrorHandler.showErrorInTableEmptyText(table, parentDisposable, MessagesBundle.message("rfs.version.load.error"), t)
        }
        return@executeOnPooledThread
      } ?: return@executeOnPooledThread
      // When the storage reports no versioning, only the empty-table text changes to say so.
      if (!versionBatch.isVersioningSupport) {
        invokeLater { table.emptyText.text = MessagesBundle.message("rfs.version.not.enabled") }
        return@executeOnPooledThread
      }

      invokeLater {
        // Real version rows get a null batch id so they never trigger loading more.
        val objects = versionBatch.versions.map { VersionsObject(it, null) }
        tableModel.addRows(objects)
        if (versionBatch.nextBatchId != null) {
          val moreObject = VersionsObject(null, versionBatch.nextBatchId)
          tableModel.addRow(moreObject)
        }
      }
    }
  }


  private class VersionIdColumn : ColumnInfo<VersionsObject, String>(MessagesBundle.message("rfs.version.table.column.id")) {
    override fun valueOf(item: VersionsObject): String =
      item.rfsObjectInfo?.versionId ?: MessagesBundle.message("rfs.version.table.item.more")

    override fun isCellEditable(item: VersionsObject): Boolean = false
  }


  private class LastModifiedColumn : ColumnInfo<VersionsObject, String>(MessagesBundle.message("rfs.version.table.column.last.modified")) {
    override fun valueOf(item: VersionsObject): String = item.rfsObjectInfo?.modified?.let { TimeUtils.dateToString(it) } ?: ""

    override fun isCellEditable(item: VersionsObject): Boolean = false
  }


  private class SizeColumn : ColumnInfo<VersionsObject, String>(MessagesBundle.message("rfs.version.table.column.last.size")) {
    override fun valueOf(item: VersionsObject): String = item.rfsObjectInfo?.let { SizeUtils.toString(it.size) } ?: ""

    override fun isCellEditable(item: VersionsObject): Boolean = false
  }


  private class StorageClassColumn : ColumnInfo<VersionsObject, String>(MessagesBundle.message("rfs.version.table.storage.class")) {
    override fun valueOf(item: VersionsObject): String = item.rfsObjectInfo?.storageClass ?: ""

    override fun isCellEditable(item: VersionsObject): Boolean = false
  }

  companion object {
    /**
     * Number of versions requested per page from versionController.
     */
    const val VERSIONS_PAGE_SIZE = 20
  }
}
