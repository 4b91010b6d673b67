/*
 * Turns the remote-file chooser into a save dialog: the user picks a parent folder in the tree and
 * types a name, and the saver creates an empty file there and returns the outcome as a saving
 * wrapper. A validator on the name field switches the OK action on or off. It warns when the name
 * matches a child of the selected folder, and a tree selection listener refreshes those child
 * names and re-runs the validator. save shows the dialog and creates the file on the calling
 * thread. saveAsync shows the dialog first, then creates the file in a cancellable background task
 * and hands the result to the callback.
 */
package com.jetbrains.bigdatatools.rfs.ui

import com.intellij.icons.AllIcons
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.io.FileUtil
import com.intellij.ui.components.JBTextField
import com.intellij.util.PathUtil
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.driver.StorageDriver
import com.jetbrains.bigdatatools.rfs.driver.copyUnder
import com.jetbrains.bigdatatools.rfs.driver.isLocal
import com.jetbrains.bigdatatools.rfs.tree.DriverRfsTreeUtil
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.rfs.util.DriverUtil
import com.jetbrains.bigdatatools.util.MessagesBundle
import java.awt.BorderLayout
import java.io.File
import java.util.function.Supplier
import javax.swing.JPanel
import javax.swing.JTextField

class RfsFileSaver(project: Project,
                   descriptor: RfsChooserDescriptor) : RfsFileChooser(project, descriptor, { it is StorageDriver }) {
  // The name field copies this value when the panel is built, so changes made after that do not
  // reach the field.
  var defaultName: String = ""
  private lateinit var fileNameTextField: JBTextField
  // Names of the file children of the last driver node in the current tree selection; the
  // selection listener writes it and the validator reads it.
  private val selectedChildren = HashSet<String>()

  override fun createTextFieldsPanel(filePathField: JTextField): JPanel {
    val panel = super.createTextFieldsPanel(filePathField)
    fileNameTextField = JBTextField(defaultName)

    // An empty name disables OK with no message. A valid name enables OK, and if it matches an
    // existing child it only shows a warning, so overwriting stays possible. Any other name
    // disables OK and shows an error.
    val validatorSupplier = Supplier {
      val name = fileNameTextField.text
      if (name.isEmpty()) {
        isOKActionEnabled = false
        return@Supplier null
      }
      if (PathUtil.isValidFileName(name)) {
        isOKActionEnabled = true
        return@Supplier if (selectedChildren.contains(name)) {
          ValidationInfo(MessagesBundle.message("rfs.file.saver.error.file.exists"), fileNameTextField).apply {
            warning = true
          }
        }
        else null
      }
      isOKActionEnabled = false
      ValidationInfo(MessagesBundle.message("rfs.file.saver.error.should.be.valid.name"), fileNameTextField)
    }

    val componentValidator = ComponentValidator(disposable)
      .withValidator(validatorSupplier)
      .andRegisterOnDocumentListener(fileNameTextField)
      .installOn(fileNameTextField)
    // Each selection change replaces the whole set; with no selection or no driver node it becomes
    // empty, and children that are not file nodes are skipped.
    jTree.addTreeSelectionListener {
      selectedChildren.clear()
      selectedChildren.addAll(
        jTree.selectionPath
          ?.let { DriverRfsTreeUtil.getLastDriverNode(it) }
          ?.children
          ?.mapNotNull {
            val status = (it as? DriverFileRfsTreeNode)?.value as? FileInfo ?: return@mapNotNull null
            status.name
          } ?: listOf())
      // Re-running the validator lets the duplicate-name warning follow the newly selected folder
      // without the user retyping.
      componentValidator.revalidate()
    }
    panel.add(LabeledComponent.create(fileNameTextField, MessagesBundle.message("rfs.file.saver.name.label"), BorderLayout.WEST),
              BorderLayout.SOUTH)
    return panel
  }

  override fun mainTitle() = MessagesBundle.message("rfs.file.saver.title")
  fun saveAsync(callback: (RfsFileSavingWrapper) -> Unit) {
    // The dialog is closed before the task starts, so the task title uses the name as finally
    // typed.
    initAndShowInner(null)
    ProgressManager.getInstance().run(object : Task.Backgroundable(project, MessagesBundle.message("rfs.file.chooser.saving.process.message",
                                                                                                  fileNameTextField.text), true) {
      override fun run(indicator: ProgressIndicator) {
        // saveImpl runs off the UI thread here; its overwrite prompt goes through
        // invokeAndWaitIfNeeded, so it is still shown on the UI thread.
        callback(saveImpl())
      }
    })
  }

  fun save(expandedState: List<RfsCachedPath>?): RfsFileSavingWrapper {
    initAndShowInner(expandedState)
    return saveImpl()
  }

  fun saveImpl(): RfsFileSavingWrapper {
    // A dialog closed without OK yields a cancel, not an error.
    if (!isOK) return RfsSavingCancel
    val name = fileNameTextField.text
    if (name.isNullOrEmpty())
      return RfsSavingError(MessagesBundle.message("rfs.file.saver.error.empty.name"))

    val parent = selectedFiles.firstOrNull() ?: return RfsSavingError(MessagesBundle.message("rfs.file.saver.error.no.parent"))
    val driver = parent.driver
    val destination = parent.path.child(name, name.endsWith("/"))
    // If the destination already exists, nothing is created: confirming returns success with the
    // existing file's status, and declining returns a cancel.
    val existFile = driver.getFileStatus(destination)
    val callback = ::RfsSavingSuccess
    if (existFile != null) {
      val result = invokeAndWaitIfNeeded {
        Messages.showOkCancelDialog(project,
                                    MessagesBundle.message("rfs.file.chooser.overwrite.message", existFile.name),
                                    "",
                                    MessagesBundle.message("rfs.file.chooser.overwrite.yes"),
                                    MessagesBundle.message("rfs.file.chooser.overwrite.no"),
                                    AllIcons.General.Information)
      }
      return if (result == Messages.OK)
        RfsSavingSuccess(existFile)
      else
        RfsSavingCancel
    }
    // A local driver creates and touches the file directly; if create returns null, control falls
    // through to the error at the end.
    if (driver.isLocal()) {
      val status = driver.create(destination)
      if (status != null) {
        status.touch()
        return callback(status)
      }
    }
    else {
      // Non-local drivers: create an empty local file and copy it under the parent
      val tempDir = FileUtil.createTempDirectory("RfsFileSaver", null, true)
      val tempFile = File(tempDir, name)
      tempFile.createNewFile()
      val localDriver = DriverUtil.createUtilDriver(tempFile)
      val localFile = localDriver.getFileStatus(localDriver.root) ?: return RfsSavingError(
        MessagesBundle.message("rfs.file.saver.error.cant.create"))

      val task = localFile.copyUnder(parent, false)
      if (task != null && task.executeWithBoolResult()) {
        val status = parent.driver.listStatus(parent.path)?.firstOrNull { it.name == name }
        if (status != null) {
          return callback(status)
        }
      }
    }

    return RfsSavingError(MessagesBundle.message("rfs.file.saver.error.cant.create"))
  }

}
