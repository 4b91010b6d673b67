/*
 * Asks the user for a new bucket's name, region and versioning flag, then creates the bucket
 * through the driver. The modal dialog runs on the calling thread. Only after OK does creation
 * move to a pooled thread, which then waits for the bucket to appear and reports any failure as a
 * notification.
 */
package org.com.jetbrains.bigdatatools.aws.s3.ui

import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.ui.InputValidatorEx
import com.intellij.ui.components.CheckBox
import com.intellij.ui.components.JBLabel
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
import org.com.jetbrains.bigdatatools.aws.s3.S3DriverCompatible
import org.jetbrains.hdfsplugin.utils.BucketNameUtils
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import javax.swing.JTextField

class S3CreateBucketDialog(private val driver: S3DriverCompatible) : CreateBucketDialog {
  override fun showAndCreate() {
    // Cancel yields null and ends here without touching the driver.
    val res = createDialog() ?: return
    executeOnPooledThread {
      try {
        // resultOrThrow turns a failed creation result into an exception, so the catch below
        // handles it.
        driver.createBucket(res.bucketName, res.region, res.enableVersion).resultOrThrow()

        // Blocks the pooled thread until the file info manager sees the new bucket under the
        // driver's root.
        driver.fileInfoManager.waitAppear(driver.root.child(res.bucketName, true))
      } catch (t: Throwable) {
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
    // One rule drives both live checking and closing: a name is valid exactly when
    // validateBucketName does not throw.
    val validator = object : InputValidatorEx {
      override fun checkInput(inputString: String): Boolean {
        return getErrorText(inputString) == null
      }

      override fun canClose(inputString: String): Boolean {
        return getErrorText(inputString) == null
      }

      override fun getErrorText(inputString: String): String? {
        return try {
          BucketNameUtils.validateBucketName(inputString)
          null
        } catch (t: Throwable) {
          // The exception's message becomes the shown error, and a throwable without a message
          // falls back to its presentable text.
          t.message ?: t.toPresentableText()
        }
      }
    }
    builder.registerValidator(bucketField.buildValidator({ bucketField.text }, validator), bucketField)
    // Re-evaluates the OK button on every edit, so it follows whether the current name passes
    // validation.
    bucketField.doOnChange {
      builder.okActionEnabled(validator.canClose(bucketField.text))
    }

    val availableRegions = driver.getRegionsForCreateDialog()
    val regionComboBox = ComboBox(availableRegions.toTypedArray())
    // Preselects the region whose id matches the driver's base region, and if none matches,
    // selectedItem is set to null.
    regionComboBox.selectedItem = availableRegions.firstOrNull { it.id == driver.baseRegion }
    regionComboBox.renderer = CustomListCellRenderer<RenderableEntity> { it.title + " [" + it.id + "]" }

    val enableVersioningField = CheckBox(HdfsMessagesBundle.message("alibaba.bucket.create.dialog.versioning"))
    enableVersioningField.isSelected = false

    val regionDefaultLabel = JBLabel(MessagesBundle.message("rfs.create.bucket.region.default"))

    val panel = MigPanel()
    panel.row(MessagesBundle.message("rfs.create.bucket.name.label"), bucketField)
    // With no regions a fixed default label is shown, with one region its title is shown as plain
    // text, and only with two or more is the combo shown.
    if (availableRegions.isEmpty())
      panel.row(MessagesBundle.message("rfs.create.bucket.region.label"), regionDefaultLabel)
    else if (availableRegions.size == 1)
      panel.row(MessagesBundle.message("rfs.create.bucket.region.label"), JBLabel(availableRegions.first().title))
    else
      panel.row(MessagesBundle.message("rfs.create.bucket.region.label"), regionComboBox)
    panel.row(enableVersioningField)
    builder.centerPanel(panel)
    // showAndGet blocks until the dialog closes and returns false on cancel.
    if (!builder.showAndGet())
      return null

    val bucketName = bucketField.text
    // No regions gives a null region. A single region is used as shown; otherwise the combo's
    // selection is used.
    val region = if (availableRegions.isEmpty()) null
    else if (availableRegions.size == 1) availableRegions.first().id
    else (regionComboBox.selectedItem as? RenderableEntity)?.id
    return CreateBucketResult(bucketName, region, enableVersioningField.isSelected)
  }

  private data class CreateBucketResult(val bucketName: String, val region: String?, val enableVersion: Boolean)
}
