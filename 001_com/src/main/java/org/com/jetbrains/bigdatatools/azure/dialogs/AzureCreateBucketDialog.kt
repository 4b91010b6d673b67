/*
 * Shows a modal dialog that asks for an Azure container name and a public access level, then
 * creates the container away from the UI thread. createDialog builds the form, uses a name
 * validator to gate the OK button and returns null on cancel. showAndCreate hands the result to
 * the driver, waits for the new child of the root to appear in the file info manager, and turns
 * any failure into a notification.
 */
package org.com.jetbrains.bigdatatools.azure.dialogs

import com.azure.storage.blob.models.PublicAccessType
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.ui.InputValidatorEx
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.bigdatatools.azure.util.AzureMessagesBundle
import com.jetbrains.bigdatatools.common.rfs.driver.CreateBucketDialog
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.common.settings.buildValidator
import com.jetbrains.bigdatatools.common.settings.registerValidator
import com.jetbrains.bigdatatools.common.settings.components.RenderableEntity
import com.jetbrains.bigdatatools.common.ui.CustomListCellRenderer
import com.jetbrains.bigdatatools.ui.doOnChange
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.executeOnPooledThread
import com.jetbrains.bigdatatools.common.util.toPresentableText
import org.com.jetbrains.bigdatatools.azure.AzureDriver
import org.jetbrains.hdfsplugin.utils.BucketNameUtils
import javax.swing.JTextField

class AzureCreateBucketDialog(private val driver: AzureDriver) : CreateBucketDialog {
  override fun showAndCreate() {
    val res = createDialog() ?: return
    // The blocking create and wait calls run on a pooled thread, and the catch-all there turns
    // every error into a notification because nothing can propagate back to the caller.
    executeOnPooledThread {
      try {
        driver.createBucket(res.bucketName, res.accessType).resultOrThrow()
        // Runs only after resultOrThrow succeeds, and blocks until the file info manager reports
        // the new container under the root.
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
    // OK starts disabled because the field starts empty, and the change listener below enables it
    // only once validateBucketName accepts the text.
    builder.okActionEnabled(false)
    builder.title(AzureMessagesBundle.message("rfs.create.container.message"))

    val validator = object : InputValidatorEx {
      override fun checkInput(inputString: String): Boolean {
        return getErrorText(inputString) == null
      }

      override fun canClose(inputString: String): Boolean {
        return getErrorText(inputString) == null
      }

      // Any throwable from validateBucketName makes the name invalid, with its message as the
      // error text. A null return means the name passed, and checkInput and canClose both reduce
      // to this check.
      override fun getErrorText(inputString: String): String? {
        try {
          BucketNameUtils.validateBucketName(inputString)
        }
        catch (t: Throwable) {
          return t.message ?: t.toPresentableText()
        }
        return null
      }
    }

    val bucketField = JTextField(15)
    builder.registerValidator(bucketField.buildValidator({ bucketField.text }, validator), bucketField)
    bucketField.doOnChange {
      builder.okActionEnabled(validator.canClose(bucketField.text))
    }

    // An empty id means no public access
    val accessTypes = arrayOf(
      PublicAccessEntity("",
                         "none"),
      PublicAccessEntity(PublicAccessType.CONTAINER.toString(), PublicAccessType.CONTAINER.toString()),
      PublicAccessEntity(PublicAccessType.BLOB.toString(), PublicAccessType.BLOB.toString())
    )
    val accessLevelComboBox = ComboBox(accessTypes)
    // Defaults to the entry with the empty id, so leaving the combo untouched gives a null access
    // type.
    accessLevelComboBox.selectedItem = accessTypes.first()
    accessLevelComboBox.renderer = CustomListCellRenderer<PublicAccessEntity> { it.title }

    val centralPanel = panel {
      row(MessagesBundle.message("rfs.create.bucket.name.label")) {
        cell(bucketField).align(AlignX.FILL)
      }
      row(AzureMessagesBundle.message("rfs.create.container.access.level")) {
        cell(accessLevelComboBox)
      }
    }

    builder.centerPanel(centralPanel)
    // Cancel returns null, so showAndCreate stops before starting any work.
    if (!builder.showAndGet()) {
      return null
    }
    val bucketName = bucketField.text
    // A blank id gives a null access type. Any other id is the enum's own toString, which
    // PublicAccessType.fromString parses back into the same value.
    val accessType = (accessLevelComboBox.selectedItem as PublicAccessEntity)
      .id.ifBlank { null }?.let {
        PublicAccessType.fromString(it)
      }
    return CreateBucketResult(bucketName, accessType)
  }

  /**
   * Carries the dialog's answers from the UI thread to the pooled worker, where a null accessType
   * means no public access.
   */
  private data class CreateBucketResult(
    val bucketName: String,
    val accessType: PublicAccessType?
  )

  /**
   * The combo shows title, and id holds the string that is parsed into a PublicAccessType, or is
   * blank for none.
   */
  private data class PublicAccessEntity(
    override val id: String,
    override val title: String
  ) : RenderableEntity
}
