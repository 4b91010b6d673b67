/*
 * Opens files of a local connection in the host's editors. One test opens a text file through
 * FileTypeViewerManager, edits it and uploads it with the editor's upload button. It then checks
 * that closing an unrelated tab asks nothing, while closing this file's tab uploads the newer
 * edit. The other test checks how RfsFileContentManager downloads: big.csv one page of
 * ContentDownloader.PAGE bytes at a time, a text file whole, and an empty file as a null result.
 * Each test starts the host with its own config path, and tearDown clears the scripted answer and
 * restarts the host.
 */
package com.jetbrains.bigdatatools.common.rfs

import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.stubhost.Launcher
import com.jetbrains.bigdatatools.common.editor.BdiDecoratableEditor
import com.jetbrains.bigdatatools.common.rfs.localcache.ContentDownloader
import com.jetbrains.bigdatatools.common.rfs.localcache.RfsFileContentManager
import com.jetbrains.bigdatatools.common.rfs.view.FileTypeViewerManager
import com.jetbrains.bigdatatools.common.settings.manager.RfsConnectionDataManager
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.io.TempDir
import java.awt.Container
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.function.Function
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class RemoteFileEditorTest {
  /**
   * JUnit gives both fields fresh temporary folders for every test.
   */
  @TempDir
  lateinit var projectFolder: Path

  @TempDir
  lateinit var config: Path

  @AfterEach
  fun tearDown() {
    // Clears the scripted answer so a YES set by one test cannot answer dialogs in the next.
    Messages.testAnswers = null
    Launcher.restart()
  }

  /**
   * Evaluates value on the event thread every 50 ms for up to 10 seconds and returns the first
   * non-null result, or throws AssertionError. Callers turn "not yet" into null, often with
   * takeIf.
   */
  private fun <T : Any> waitFor(value: () -> T?): T {
    val deadline = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < deadline) {
      var result: T? = null
      Launcher.onEdt { result = value() }
      result?.let { return it }
      Thread.sleep(50)
    }
    throw AssertionError("Timed out")
  }

  /**
   * Every ActionButton under c, searched depth first through nested containers.
   */
  private fun buttons(c: Container): List<ActionButton> =
    c.components.flatMap { if (it is ActionButton) listOf(it) else if (it is Container) buttons(it) else emptyList() }

  @Test
  fun `remote file opens in an editor and edits upload back`() {
    System.setProperty("idea.config.path", config.toString())
    val folder = LocalFolder("c9")
    folder.file("notes.txt", "hello")
    val window = Launcher.start(projectFolder)
    val manager = RfsConnectionDataManager.getInstance()!!
    // Registered in the connection manager before the file is opened. The finally block removes it
    // again.
    manager.addConnection(null, folder.connection)
    try {
      FileTypeViewerManager.getInstance(window.project).openViewer(folder.info("notes.txt"), true)
      // The editor opens asynchronously, so it is polled for. The text editor comes wrapped in a
      // BdiDecoratableEditor whose delegate is the TextEditor.
      val editor = waitFor {
        FileEditorManager.getInstance(window.project).allEditors.filterIsInstance<BdiDecoratableEditor>().firstOrNull { it.delegate is TextEditor }
      }
      val document = (editor.delegate as TextEditor).editor.document
      assertEquals("hello", document.text)

      // Any question asked while uploading, or later when the tab is closed, is answered Yes.
      Messages.testAnswers = Function { Messages.YES }
      Launcher.onEdt {
        document.setText("hello world")
        val upload = buttons(editor.component).single { it.presentation.text == MessagesBundle.message("rfs.editor.upload.title") }
        // update() runs before the click so the button's presentation reflects the edit.
        upload.update()
        upload.doClick()
      }
      // The upload is done once the backing file reads "hello world".
      waitFor { File(folder.root, "notes.txt").readText().takeIf { it == "hello world" } }

      // closing another tab asks nothing; closing this one asks to upload what was typed since
      val fem = FileEditorManager.getInstance(window.project)
      // Sends before-close events straight to the listeners, so tab closes can be simulated
      // without closing real tabs.
      val closing = window.project.messageBus.syncPublisher(FileEditorManagerListener.Before.FILE_EDITOR_MANAGER)
      // A plain local file in the project, not one from the connection.
      val other = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(projectFolder.resolve("other.txt"), "x"))!!
      // the upload is done once it has stored the text, which turns the upload button off
      waitFor { buttons(editor.component).single { it.presentation.text == MessagesBundle.message("rfs.editor.upload.title") }
        .also { it.update() }.takeIf { !it.presentation.isEnabled } }
      // Cleared so the next assertion sees only what the close of other.txt shows.
      Messages.shown.clear()
      onEdt {
        // The edit and the close of the unrelated file run in the same event-thread step.
        document.setText("hello again")
        closing.beforeFileClosed(fem, other)
      }
      assertTrue(Messages.shown.isEmpty())
      // Finds the open file whose editors include this one and fires its before-close. With Yes
      // scripted, "hello again" is uploaded.
      onEdt { closing.beforeFileClosed(fem, fem.openFiles.single { file -> fem.getEditors(file).any { it === editor } }) }
      waitFor { File(folder.root, "notes.txt").readText().takeIf { it == "hello again" } }
    }
    finally {
      manager.removeConnection(null, folder.connection)
      Launcher.onEdt { window.close() }
    }
  }

  @Test
  fun `table files download a page at a time, other files whole`() {
    System.setProperty("idea.config.path", config.toString())
    val folder = LocalFolder("pages")
    // One page plus 100 bytes. A paged download therefore splits into a full page 0 and a page 1
    // of 100 bytes.
    val size = ContentDownloader.PAGE.toInt() + 100
    folder.file("big.csv", "x".repeat(size))
    folder.file("big.txt", "x".repeat(size))
    folder.file("empty.txt", "")
    val window = Launcher.start(projectFolder)
    try {
      val manager = RfsFileContentManager.getInstance(window.project)
      // With no page number, page 0 comes back, exactly PAGE bytes long.
      assertEquals(ContentDownloader.PAGE, manager.getContentFile(folder.info("big.csv")).resultOrThrow().length())
      // Page 1 holds the remaining 100 bytes.
      assertEquals(100L, manager.getContentFile(folder.info("big.csv"), pageNum = 1).resultOrThrow().length())
      // The text file is not paged and comes back whole, PAGE + 100 bytes.
      assertEquals(size.toLong(), manager.getContentFile(folder.info("big.txt")).resultOrThrow().length())
      // For the empty file, result is null.
      assertTrue(manager.getContentFile(folder.info("empty.txt")).result == null)
    }
    finally {
      Launcher.onEdt { window.close() }
    }
  }
}
