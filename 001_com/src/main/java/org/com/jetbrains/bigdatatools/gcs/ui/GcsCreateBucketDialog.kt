/*
 * Shows a modal form for a bucket name, a storage class and a versioning flag, then creates that
 * bucket through the GCS driver on a pooled thread. createDialog builds the form and returns null
 * on cancel. showAndCreate passes the captured values to the background task, which creates the
 * bucket, waits for it under the driver root, and turns any failure into a notification. One name
 * validator drives both the inline error and whether OK is enabled.
 */
package org.com.jetbrains.bigdatatools.gcs.ui

import com.google.cloud.storage.StorageClass
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.ui.InputValidatorEx
import com.intellij.ui.components.CheckBox
import com.jetbrains.bigdatatools.common.rfs.driver.CreateBucketDialog
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.common.settings.buildValidator
import com.jetbrains.bigdatatools.common.settings.registerValidator
import com.jetbrains.bigdatatools.common.settings.components.RenderableEntity
import com.jetbrains.bigdatatools.common.ui.CustomListCellRenderer
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.ui.doOnChange
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread
import com.jetbrains.bigdatatools.common.util.toPresentableText
import javax.swing.JTextField
import org.com.jetbrains.bigdatatools.gcs.GcsDriver
import org.jetbrains.annotations.Nls
import org.jetbrains.hdfsplugin.utils.BucketNameUtils
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class GcsCreateBucketDialog(private val driver: GcsDriver) : CreateBucketDialog {
  override fun showAndCreate() {
    // A cancelled dialog yields null, so nothing is created.
    val res = createDialog() ?: return
    executeOnPooledThread  {
      try {
        // resultOrThrow turns a failed result into an exception, so the catch below reports it.
        driver.createBucket(res.bucketName, res.storageClass, res.enableVersioning).resultOrThrow()
        // Blocks the pooled thread until the new bucket's entry under the driver root shows up in
        // the file info manager.
        driver.fileInfoManager.waitAppear(driver.root.child(res.bucketName, true))
      }
      catch (t: Throwable) {
        // Catching Throwable means any failure from creation or waiting ends as a notification
        // instead of escaping the pooled thread.
        RfsNotificationUtils.notifyException(t)
      }
    }
  }

  private fun createDialog(): CreateBucketResult? {
    val builder = DialogBuilder()
    builder.addOkAction()
    builder.addCancelAction()
    builder.title(MessagesBundle.message("rfs.create.bucket.message"))

    val bucketField = JTextField()

    val validator = object : InputValidatorEx {
      // Both checks share getErrorText, so a name passes exactly when validateBucketName throws
      // nothing.
      override fun checkInput(inputString: String): Boolean = getErrorText(inputString) == null

      override fun canClose(inputString: String): Boolean = getErrorText(inputString) == null

      override fun getErrorText(inputString: String): String? {
        return try {
          BucketNameUtils.validateBucketName(inputString)
          null
        }
        catch (t: Throwable) {
          // The exception message becomes the error text, falling back to a presentable form when
          // the message is null.
          t.message ?: t.toPresentableText()
        }
      }
    }

    builder.registerValidator(bucketField.buildValidator({ bucketField.text }, validator), bucketField)
    bucketField.doOnChange {
      // Re-evaluated on each edit, so OK is disabled while the current name is rejected.
      builder.okActionEnabled(validator.canClose(bucketField.text))
    }

    val storageClasses = StorageClass.values().map { StorageClassEntity(it) }
    val storageClassComboBox = ComboBox(storageClasses.toTypedArray())

    // STANDARD is one of StorageClass.values(), so first always finds a match and the combo box
    // starts on it.
    val standard = storageClasses.first { it.id == StorageClass.STANDARD.name() }
    storageClassComboBox.selectedItem = standard
    storageClassComboBox.renderer = CustomListCellRenderer { it.storageClass.name() }

    val isVersionedField = CheckBox(HdfsMessagesBundle.message("alibaba.bucket.create.dialog.versioning"))
    isVersionedField.isSelected = false

    val panel = MigPanel()
    panel.row(MessagesBundle.message("rfs.create.bucket.name.label"), bucketField)
    panel.row(MessagesBundle.message("rfs.create.bucket.storage.class"), storageClassComboBox)
    panel.row(isVersionedField)
    builder.centerPanel(panel)

    if (builder.showAndGet()) {
      // The cast holds because the combo box holds only StorageClassEntity items.
      return CreateBucketResult(bucketField.text, (storageClassComboBox.selectedItem as StorageClassEntity).storageClass,
                                isVersionedField.isSelected)
    }
    return null
  }

  /**
   * Carries the dialog's values out of the UI code into the background task.
   */
  private data class CreateBucketResult(val bucketName: String, val storageClass: StorageClass, val enableVersioning: Boolean)

  /**
   * id and title both come from the enum name, and the renderer above also shows that name.
   */
  private data class StorageClassEntity(val storageClass: StorageClass) : RenderableEntity {
    override val id: String = storageClass.name()
    @Nls
    override val title: String = storageClass.name()
  }
}
