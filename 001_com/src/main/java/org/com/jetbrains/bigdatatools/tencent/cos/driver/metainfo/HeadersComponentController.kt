/*
 * Loads a Tencent COS object's metadata on a pooled thread and shows it as read-only rows for
 * standard fields above an editable key/value table of user metadata. Loading starts the first
 * time the panel is shown, and results are placed on the UI thread, which also stores the fetched
 * metadata. isModified compares the table with that stored copy, revert reloads it, and apply
 * writes the table rows back as user metadata in the background. The controller registers itself
 * under the parent disposable, and disposal cancels a pending load.
 */
package org.com.jetbrains.bigdatatools.tencent.cos.driver.metainfo

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Disposer
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ListTableModel
import com.intellij.util.ui.UIUtil
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.rowIfNotBlank
import com.jetbrains.bigdatatools.common.table.extension.TableLoadingDecorator
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.common.ui.onFirstShow
import com.jetbrains.bigdatatools.common.util.TimeUtils
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread
import com.jetbrains.bigdatatools.util.invokeLater
import com.qcloud.cos.model.ObjectMetadata
import java.util.concurrent.Future
import javax.swing.JPanel
import net.miginfocom.layout.CC
import org.com.jetbrains.bigdatatools.tencent.cos.driver.TencentCosFileInfo
import org.com.jetbrains.bigdatatools.tencent.cos.utils.TencentCosMessagesBundle
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class HeadersComponentController(private val fileInfo: TencentCosFileInfo, private val parentDisposable: Disposable) :
    Disposable {
  /**
   * Checked by update so that no new load starts after disposal.
   */
  private var isDisposed = false
  /**
   * Holds only the latest load, which is the one cancelled on dispose.
   */
  private var processFuture: Future<*>? = null

  /**
   * Fields are mutable so the column setters can edit rows in place, and data-class equality lets
   * isModified compare rows by content.
   */
  private data class Header(var key: String, var value: String)

  private val columnInfos: Array<ColumnInfo<Header, String>> = arrayOf(NameColumn(), ValueColumn())
  private val tableModel = ListTableModel<Header>(columnInfos, ArrayList())
  private val table = TableView(tableModel).apply {
    background = UIUtil.getTextFieldBackground()
    emptyText.text = HdfsMessagesBundle.message("metainfo.headers.empty")
  }

  private val defaultFieldsPanel = MigPanel().apply {
    background = UIUtil.getTextFieldBackground()
  }

  /**
   * Stays null until a load succeeds; until then isModified compares against an empty list and
   * apply does nothing.
   */
  private var metadata: ObjectMetadata? = null

  val component = MigPanel().apply {
    background = UIUtil.getTextFieldBackground()

    block(defaultFieldsPanel)

    add(createTableDecorator(), CC().grow().push().span().wrap())

    onFirstShow { update() }
  }

  init {
    Disposer.register(parentDisposable, this)
  }

  override fun dispose() {
    isDisposed = true
    processFuture?.cancel(true)
  }

  private fun createTableDecorator(): JPanel {
    // Add appends an empty row and starts editing its key cell.
    return ToolbarDecorator.createDecorator(table).disableUpAction().disableDownAction().setAddAction {
      tableModel.addRow(Header("", ""))
      table.editCellAt(tableModel.rowCount - 1, 0)
    }.setRemoveAction {
      // Each row is removed by looking up its current index, so earlier removals do not shift
      // later ones.
      table.selectedObjects.forEach { tableModel.removeRow(tableModel.indexOf(it)) }
    }.createPanel()
  }

  private fun update() {
    if (isDisposed)
      return

    // Clears the previous results first, so a revert never shows stale rows while loading.
    defaultFieldsPanel.removeAll()
    tableModel.items = ArrayList()

    val loadingDecorator = TableLoadingDecorator.installOn(table, parentDisposable)
    processFuture = ApplicationManager.getApplication().executeOnPooledThread {
      // When no headers come back, only the loading indicator is removed; the table stays empty
      // and the stored metadata keeps its old value.
      val metadata = fileInfo.meta.getHeaders() ?: run {
        invokeLater { loadingDecorator?.let { Disposer.dispose(it) } }
        return@executeOnPooledThread
      }
      val generatedHeaders = metadata.userMetadata.map { Header(it.key, it.value) }.toMutableList()

      invokeLater {
        loadingDecorator?.let { Disposer.dispose(it) }

        defaultFieldsPanel.apply {
          rowIfNotBlank(TencentCosMessagesBundle.message("label.content.type"), metadata.contentType)
          rowIfNotBlank(TencentCosMessagesBundle.message("label.cache.control"), metadata.cacheControl)
          rowIfNotBlank(TencentCosMessagesBundle.message("label.content.disposition"), metadata.contentDisposition)
          rowIfNotBlank(TencentCosMessagesBundle.message("label.content.encoding"), metadata.contentEncoding)
          rowIfNotBlank(TencentCosMessagesBundle.message("label.expires"),
              metadata.expirationTime?.let { TimeUtils.dateToString(it) })
        }

        tableModel.items = generatedHeaders

        // Set only after the table is filled, so isModified sees a baseline that matches the rows
        // just shown.
        this.metadata = metadata
      }
    }
  }

  fun isModified(): Boolean {
    val tableHeaders = tableModel.items
    val fileHeaders = metadata?.userMetadata?.map { Header(it.key, it.value) } ?: emptyList()

    // List equality depends on order, so the same pairs in a different order count as modified.
    return tableHeaders != fileHeaders
  }

  fun revert() {
    update()
  }

  fun apply() {
    val metadata = metadata ?: return

    val tableHeaders = tableModel.items
    // For duplicate keys the last row wins: rows a=1 and a=2 give {a=2}. The stored metadata is
    // changed here, so isModified compares against the edited values from now on.
    metadata.userMetadata = tableHeaders.associateBy({ it.key }, { it.value })
    // This future is not kept, so dispose does not cancel a write that is in progress.
    executeOnPooledThread {
      fileInfo.meta.updateHeaders(metadata)
    }
  }

  private class NameColumn : ColumnInfo<Header, String>(HdfsMessagesBundle.message("metainfo.headers.key")) {
    override fun valueOf(item: Header): String {
      return item.key
    }

    override fun isCellEditable(item: Header): Boolean {
      return true
    }

    override fun setValue(item: Header, value: String) {
      item.key = value
    }
  }

  private class ValueColumn : ColumnInfo<Header, String>(HdfsMessagesBundle.message("metainfo.headers.value")) {
    override fun valueOf(item: Header): String {
      return item.value
    }

    override fun isCellEditable(item: Header): Boolean {
      return true
    }

    override fun setValue(item: Header, value: String) {
      item.value = value
    }
  }
}
