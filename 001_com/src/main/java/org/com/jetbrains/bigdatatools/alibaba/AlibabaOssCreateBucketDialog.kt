/*
 * Shows a modal form for a new Alibaba OSS bucket's name, storage class, versioning and
 * hierarchical mode, then creates the bucket off the UI thread. createDialog builds the form,
 * keeps the versioning and hierarchical checkboxes from being set together through change
 * listeners, and returns null on cancel. showAndCreate passes the chosen values to the driver,
 * waits for the bucket to appear under the root, and reports any failure as a notification.
 */
package org.com.jetbrains.bigdatatools.alibaba

import com.aliyun.oss.model.StorageClass
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.bigdatatools.common.rfs.driver.CreateBucketDialog
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.common.settings.components.RenderableEntity
import com.jetbrains.bigdatatools.common.ui.CustomListCellRenderer
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread
import org.jetbrains.annotations.Nls
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class AlibabaOssCreateBucketDialog(private val driver: AlibabaOssDriver) : CreateBucketDialog {
  override fun showAndCreate() {
    // Cancel yields null, so nothing is created and no thread is started.
    val res = createDialog() ?: return

    executeOnPooledThread {
      try {
        driver.createBucket(res.bucketName, res.hierarchical, res.storageClass, res.enableVersion).resultOrThrow()
        // Reached only if resultOrThrow did not throw, so a failed creation skips the wait and
        // goes straight to the notification.
        driver.fileInfoManager.waitAppear(driver.root.child(res.bucketName, true))
      }
      catch (t: Throwable) {
        RfsNotificationUtils.notifyException(t)
      }
    }
  }

  private fun createDialog(): CreateBucketResult? {
    val builder = DialogBuilder()
    builder.addOkAction()
    builder.addCancelAction()
    builder.title(MessagesBundle.message("rfs.create.bucket.message"))

    // Unknown is left out so it cannot be picked; both id and title are the enum name, and that id
    // string is what reaches createBucket.
    val storageEntities = StorageClass.values().filter { it != StorageClass.Unknown }.map { object : RenderableEntity {
      override val id = it.name
      @Nls
      override val title = it.name
    } }

    // These cells are assigned inside the row lambdas but read by the listeners and after the
    // dialog closes, hence lateinit.
    lateinit var bucketName: Cell<JBTextField>
    lateinit var storageClass: Cell<ComboBox<*>>
    lateinit var isHieratical: Cell<JBCheckBox>
    lateinit var isVersioned: Cell<JBCheckBox>

    val centralPanel = panel {
      // Hierarchical mode is only allowed for suitable storage classes and without versioning
      fun updateVisibilityOfIsHieratical() {
        // Example: choosing Archive disables and clears the hierarchical box; ticking versioning
        // only disables it, keeping its current selection.
        isHieratical.component.isEnabled = isHieraticalAvailable(storageClass.component.item) && !isVersioned.component.isSelected
        isHieratical.component.isSelected = isHieratical.component.isSelected && isHieraticalAvailable(storageClass.component.item)
      }

      row(MessagesBundle.message("rfs.create.bucket.name.label")) {
        bucketName = textField().align(Align.FILL)
      }
      row(MessagesBundle.message("rfs.create.bucket.storage.class.label")) {
        storageClass = comboBox(storageEntities,
                                CustomListCellRenderer { it.id }).align(Align.FILL)
      }

      row {
        isVersioned = checkBox(HdfsMessagesBundle.message("alibaba.bucket.create.dialog.versioning"))
      }
      row {
        isHieratical = checkBox(HdfsMessagesBundle.message("alibaba.bucket.create.dialog.hierarchical.field"))
      }

      storageClass.onChanged {
        updateVisibilityOfIsHieratical()
      }

      // Ticking hierarchical clears and disables versioning, and unticking re-enables it, so the
      // two never end up both selected.
      isHieratical.onChanged {
        val v = it.isSelected
        if (v) {
          isVersioned.component.isSelected = false
          isVersioned.component.isEnabled = false
        }
        else {
          isVersioned.component.isEnabled = true
        }
      }

      isVersioned.onChanged {
        updateVisibilityOfIsHieratical()
      }
    }

    builder.centerPanel(centralPanel)

    // The combo box is star-typed, so its item is cast back to read the storage class id.
    return if (builder.showAndGet()) CreateBucketResult(bucketName.component.text,
                                                        (storageClass.component.item as RenderableEntity).id,
                                                        isHieratical.component.isSelected,
                                                        isVersioned.component.isSelected)
    else null
  }

  private fun isHieraticalAvailable(item: Any): Boolean {
    val entity = item as? RenderableEntity
    // A non-entity item gives a null id, which is not in the set, so hierarchical mode counts as
    // available.
    return entity?.id !in setOf(StorageClass.Archive.name, StorageClass.ColdArchive.name)
  }

  private data class CreateBucketResult(val bucketName: String,
                                        val storageClass: String,
                                        val hierarchical: Boolean,
                                        val enableVersion: Boolean)
}
