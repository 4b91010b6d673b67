/*
 * Text field whose browse button opens a single-driver chooser at the current text and writes the
 * first chosen path back. Without a descriptor, one is built on each click that accepts any info,
 * or only files when filesOnly is set.
 */
package com.jetbrains.bigdatatools.common.rfs.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import javax.swing.JTextField

/**
 * A text field with a button that picks a path of [driver] in an [RfsFileChooser].
 */
class TextFieldWithRfsBrowseButton(project: Project,
                                   driver: Driver,
                                   path: String,
                                   descriptor: RfsChooserDescriptor?,
                                   filesOnly: Boolean,
                                   parentDisposable: Disposable,
                                   field: JTextField) : TextFieldWithBrowseButton(field) {
  init {
    text = path
    addActionListener {
      val chooserDescriptor = descriptor ?: object : RfsChooserDescriptor(false) {
        override fun canChoose(fileInfo: FileInfo): Boolean = !filesOnly || fileInfo.isFile
      }
      // The current text is the preselected path, so the chooser opens where the field points;
      // blank text selects nothing.
      val chosen = RfsFileChooser(MessagesBundle.message("rfs.file.chooser.title"), project, driver, text, chooserDescriptor, listOf(driver))
        .showAndGetResult()?.firstOrNull() ?: return@addActionListener
      // Reached only when something was chosen; cancel or an empty result leaves the text as it
      // was.
      text = chosen.path.stringRepresentation()
    }
  }
}
