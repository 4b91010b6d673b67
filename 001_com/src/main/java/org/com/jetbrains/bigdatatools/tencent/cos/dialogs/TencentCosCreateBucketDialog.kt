/*
 * Asks the user for a new bucket name and a versioning choice in a modal dialog, then creates the
 * bucket through the driver on a pooled thread. createDialog returns null on cancel, which ends
 * the flow before any background work starts. After creation, showAndCreate waits until the bucket
 * shows up under the driver root, and any exception from either step becomes a notification.
 */
package org.com.jetbrains.bigdatatools.tencent.cos.dialogs

import com.intellij.openapi.ui.DialogBuilder
import com.intellij.ui.components.CheckBox
import com.jetbrains.bigdatatools.common.rfs.driver.CreateBucketDialog
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread

import javax.swing.JTextField

import org.com.jetbrains.bigdatatools.tencent.cos.driver.TencentCosDriver
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class TencentCosCreateBucketDialog(private val driver: TencentCosDriver) : CreateBucketDialog {
  override fun showAndCreate() {
    // Cancelling the dialog yields null, so nothing is created and no background task is started.
    val res = createDialog() ?: return
    // The remote calls and the wait run off the calling thread, so they never hold up the dialog
    // code.
    executeOnPooledThread {
      try {
        driver.createBucket(res.bucketName, res.isVersioned).resultOrThrow()
        // Blocks the background task until the file info manager sees the new bucket as a child of
        // the root.
        driver.fileInfoManager.waitAppear(driver.root.child(res.bucketName, true))
      }
      catch (t: Throwable) {
        // Failures are caught here and shown as notifications, not thrown to the caller.
        RfsNotificationUtils.notifyException(t)
      }
    }
  }

  private fun createDialog(): CreateBucketResult? {
    val builder = DialogBuilder()
    builder.addOkAction()
    builder.addCancelAction()
    builder.title(MessagesBundle.message("rfs.create.bucket.message"))

    val bucketNameEdit = JTextField()
    val versioningField = CheckBox(HdfsMessagesBundle.message("alibaba.bucket.create.dialog.versioning"))
    versioningField.isSelected = false

    val panel = MigPanel()
    panel.row(MessagesBundle.message("rfs.create.bucket.name.label"), bucketNameEdit)
    panel.row(versioningField)
    builder.centerPanel(panel)
    if (builder.showAndGet())
      // The typed name is passed on exactly as entered, with no trimming or validation.
      return CreateBucketResult(bucketNameEdit.text, isVersioned = versioningField.isSelected)
    else
      return null
  }

  private data class CreateBucketResult(val bucketName: String, val isVersioned: Boolean)
}
